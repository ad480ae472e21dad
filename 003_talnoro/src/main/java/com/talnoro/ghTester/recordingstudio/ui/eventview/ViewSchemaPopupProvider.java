/*
 * Builds context-menu entries for a node in the event view's message tree. A schema-selection
 * entry is offered when the node can take a formatter other than an EDIFACT-message one, plus a
 * data-mask launch or delete entry depending on the selected nodes. Choosing the schema entry
 * opens SchemaSelectionDialog with an apply callback. That callback formats the node, records the
 * result in the viewer's modification store either for one event or for all events of the same
 * definition and action type, clears cached message nodes, and then refreshes and re-expands the
 * tree.
 */
package com.talnoro.ghTester.recordingstudio.ui.eventview;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.AbstractSchemaWizardAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ExpansionProperties;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MonitorEventModificationKey;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.RecordingStudioEventModificationKey;
import com.talnoro.ghTester.resources.gui.messageactioneditor.AbstractSchemaPopupProvider;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.ghTester.schema.wizard.SchemaSelectionDialog;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.dataMasking.DeleteDataMaskAction;
import com.talnoro.schema.dataMasking.gui.wizard.LaunchDataMaskWizardAction;
import com.talnoro.schema.gui.NodeActionMenu;
import com.talnoro.type.Type;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.tree.TreePath;

import org.eclipse.core.runtime.IProgressMonitor;

public class ViewSchemaPopupProvider extends AbstractSchemaPopupProvider {

    /**
     * Formatter IDs starting with this prefix are removed from the schema menu.
     */
    private static final String EDIFACT_FORMATTER_PREFIX = "edifact.message."; //$NON-NLS-1$
    private final MessageViewer m_messageViewer;
    /**
     * May be null. In that case per-event modifications are not stored.
     */
    private final MonitorEvent monitorEvent;

    public ViewSchemaPopupProvider(final MessageViewer messageViewer, final Project project, final MonitorEvent monitorEvent) {
        super(project);
        this.m_messageViewer = messageViewer;
        this.monitorEvent = monitorEvent;
    }

    /**
     * The schema entry comes first. The delete-mask entry is considered only when the launch
     * wizard cannot be offered, so at most one data-mask item is added.
     */
    public void addMenuItems(final NodeActionMenu menu, final Component component, final MessageTree messageTree, final MessageFieldNode node) {
        buildApplySchemaPreviewMenu(menu, component, messageTree, node);

        //add data mask menu option(s)
        if(LaunchDataMaskWizardAction.canLaunch(messageTree.getSelectedNodes())){
            menu.addSeparator();
            menu.add(new LaunchDataMaskWizardAction(messageTree, node, getProject(), m_messageViewer.getEventViewer()));
        }else{
            if(DeleteDataMaskAction.canLaunch(messageTree.getSelectedNodes())){
                menu.addSeparator();
                menu.add(new DeleteDataMaskAction(m_messageViewer, messageTree, m_messageViewer.getEventViewer()));
            }
        }
    }

    public void buildApplySchemaPreviewMenu(final JMenu menu, final Component parent, final MessageTree messageTree, final MessageFieldNode node) {
        if (NodeFormatterUtils.canSetNodeFormatter(node)) {

            // The node's collapsed type is the single compile type used to look up matching
            // formatters.
            final Type compile = MessageFieldNodes.getCollapsedType(node);

            final Set<String> formatterIds = NodeFormatterManager.getInstance().getNodeFormatterIDsForCompileType(new Type[]{compile});
            // We do not want to allow EDIFACT Message Formatters to be selected in Event View
            filterOut(formatterIds, EDIFACT_FORMATTER_PREFIX);

            // If every ID was an EDIFACT one, the set is now empty and neither the separator nor
            // the entry is added.
            if (formatterIds.size() > 0) {
                menu.addSeparator();
                menu.add(AbstractSchemaWizardAction.createSchemaEllipsisAction(new Runnable() {
                    @Override
                    public void run() {
                        runWizard(messageTree, node);
                    }
                }));
            }
        }
    }

    protected void runWizard(final MessageTree messageTree, final MessageFieldNode node) {
        // The envelope is read once, when the wizard opens, and captured by apply. A null envelope
        // yields a null header.
        final Envelope<MessageFieldNode> envelope = getMessageDefinition();

        final ISchemaWizardApplyAction action = new ISchemaWizardApplyAction() {
            @SuppressWarnings("boxing")
            @Override
            public boolean apply(final IProgressMonitor monitor, final Component parent, final ApplyFormatterToNodeParameter format, final SchemaProperties schemaProperties, final Boolean retainContents, final boolean applyToAll) {
                // Configure the format tree
                format.withErrorsShown(parent).with(schemaProperties, new MessageSchemaPropertyListener(messageTree)).recursivelyExpandContents();

                // A null result means the formatter was not applied. success then stays false, but
                // the tree is still updated below.
                final MessageFieldNode n = MessageEditorActionUtils.applyFormatterToNode(format, node, envelope == null ? null : envelope.getHeader());

                boolean success = false;
                if (n != null) {
                    // Update modification store
                    if (applyToAll) {
                        // The key is built from the definition ID and action type, so the change
                        // covers other events that share them. It is skipped when either value is
                        // null.
                        if (m_messageViewer.getDefinition() != null && m_messageViewer.getActionType() != null) {
                            m_messageViewer.getModificationStore().addModification(
                                new RecordingStudioEventModificationKey(m_messageViewer.getDefinition().getID(), m_messageViewer.getActionType()),
                                n,
                                new ExpansionProperties(n));
                        }
                    } else {
                        // The key is built from this event alone, so only it is affected.
                        if (monitorEvent != null) {
                            m_messageViewer.getModificationStore().addModification(
                                new MonitorEventModificationKey(monitorEvent),
                                n,
                                new ExpansionProperties(n));
                        }
                    }

                    // Clear the message caches as the modification store _may_ have been changed
                    m_messageViewer.getEventViewer().clearMatchingA3MsgNodeCaches(m_messageViewer.getRecordingStudioEvent());

                    success = true;
                }

                // Update the tree
                MessageEditorActionUtils.updateMessageTree(messageTree, n, success);
                // After every apply, successful or not, the tree is re-expanded from the root to
                // the workspace expansion depth.
                GeneralGUIUtils.expandToDepth(messageTree.getTree(), new TreePath(messageTree.getMessageModel().getRoot()), new WorkspaceExpansionLevel().getDepth());

                return success;
            }
        };

        SchemaSelectionDialog.newDialog(getProject(), action, messageTree, node, envelope, true, true).setVisible(true);
    }

    /**
     * Matches are first collected into a TreeSet and then removed in one removeAll, so the
     * collection is not changed while it is being iterated. For example, {"edifact.message.x",
     * "xml"} leaves {"xml"} and returns {"edifact.message.x"}, sorted.
     */
    private static SortedSet<String> filterOut(final Collection<String> strings, final String prefix) {
        final SortedSet<String> removed = new TreeSet<String>();

        for (final String s : strings) {
            if (s.startsWith(prefix)) {
                removed.add(s);
            }
        }

        strings.removeAll(removed);
        return removed;
    }

    /**
     * A raw cast of the masked message node, so the schema wizard and header lookup work on the
     * masked form of the event.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Envelope<MessageFieldNode> getMessageDefinition() {
        return (Envelope) m_messageViewer.getRecordingStudioEvent().getMaskedA3MsgNode();
    }
}
