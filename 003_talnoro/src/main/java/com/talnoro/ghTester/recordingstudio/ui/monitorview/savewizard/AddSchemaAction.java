/*
 * Provides the Swing action that runs the field schema wizard on the field selected in a message
 * viewer, then applies the chosen schema to matching recorded items. setSelection must run before
 * run(): it records the reference item, sets the enabled state and builds the wizard action, which
 * writes the user's choices into a StoredWizardSelection shared with this class. After the wizard,
 * the schema goes to the selected item with a confirmation prompt, and to other items with equal
 * monitor data and type when "apply to similar" was chosen. Each item's node is found by resolving
 * the viewer's selected path against that item's header or body.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.FieldSchemaWizardAction;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathRoots;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.eventview.MessageViewer;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.RecordedEventField;
import com.talnoro.ghTester.resources.gui.messageactioneditor.DefaultSchemaWizardRunner;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.Iterables;
import com.google.common.base.Predicate;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

class AddSchemaAction extends AbstractAction implements Runnable{
    private static final String ACTION_NAME = GHMessages.AddSchemaAction_addSchema1;
    private final MessageViewer messageViewer;
    private final Iterable<RecordingStudioWizardItem> items;
    private final Component parent;
    /**
     * Shared with the wizard action built in setSelection, which stores the user's choices here;
     * run() reads them back after the wizard returns.
     */
    private final StoredWizardSelection storeSelectionsAction = new StoredWizardSelection();
    private final Project project;
    /**
     * Reference item for the sameOperation and sameActionType comparisons, and the only item that
     * gets the mismatch confirmation prompt.
     */
    private RecordingStudioWizardItem selectedItem;
    private final MessageModificationsStore modificationsStore;
    /**
     * Rebuilt on every setSelection call and null when no item is selected.
     */
    private Runnable schemaWizardAction;

    AddSchemaAction(Component parent, Project project, MessageViewer messageViewer,
            Iterable<RecordingStudioWizardItem> items, MessageModificationsStore modificationsStore) {
        super(ACTION_NAME);
        // Stays disabled until setSelection finds a usable item and node.
        setEnabled(false);
        this.parent = parent;
        this.project = project;
        this.messageViewer = messageViewer;
        this.items = items;
        this.modificationsStore = modificationsStore;
    }

    void setSelection(RecordingStudioWizardItem selectedItem) {
        this.selectedItem = selectedItem;
        MessageFieldNode node = messageViewer.getSelectedNode();
        
        // The action is usable only with an item chosen and a selected node whose collapsed type
        // is not a whole message and that accepts a node formatter.
        setEnabled(selectedItem != null
                && node != null
                && !MessageFieldNodes.getCollapsedType(node).isMessage()
                && NodeFormatterUtils.canSetNodeFormatter(node));

        // The wizard action captures the node and tree selected at this moment, so a later change
        // of viewer selection has no effect until setSelection is called again.
        this.schemaWizardAction = selectedItem == null 
                                        ? null 
                                        : new FieldSchemaWizardAction(messageViewer.getSelectedTree(), 
                                                                      (Envelope) selectedItem.getMessage(), node,
                                                                      new DefaultSchemaWizardRunner(project, true),
                                                                      storeSelectionsAction);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        run();
    }

    @Override
    public final void run()  {
        // Clearing first makes isSet report only what this wizard run recorded, so a choice left
        // from an earlier run cannot reapply a schema.
        storeSelectionsAction.reset();
        schemaWizardAction.run();
        
        if (storeSelectionsAction.isSet()) {
            applySchemaToNodes(items, storeSelectionsAction.isApplyToSimilar());
        }
        
        // Runs whether or not any schema was applied.
        then();
    }

    private void applySchemaToNodes(Iterable<RecordingStudioWizardItem> items, boolean applyToSimilar) {
        // One field path, taken from the first selected path, is reused to find the corresponding
        // field in every matching item.
        RecordedEventField eventField = Iterables.getFirst(messageViewer.getSelectedPaths());
        List<IPathSegment> path = eventField.getPath();
        for (RecordingStudioWizardItem item : items) {
            // Only items with equal monitor data and equal type are touched; an item from another
            // operation is skipped even when applyToSimilar is true.
            if (sameOperation(item) && sameActionType(item)) {
                MessageFieldNode node = getNode(item, path);
                
                // The predicate shows a Yes/No warning and returns true only for Yes.
                if (item.equals(selectedItem)) {
                    new ApplySchema(node, item, modificationsStore, storeSelectionsAction,
                            new Predicate<Void>() {

                        @Override
                        public boolean apply(Void input) {
                            if (GHOptionPane.showOptionDialog(
                                    parent,
                                    GHMessages.AddSchemaAction_schemaDoesNotMatchSelectedMessage,
                                    GHMessages.AddSchemaAction_addSchema2,
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE,
                                    null, null, Integer.valueOf(JOptionPane.YES_OPTION)) == JOptionPane.YES_OPTION) {
                                return true;
                            }
                            return false;
                        }
                    }, messageViewer.getSelectedTree()).execute();
                } else if (applyToSimilar) {
                    new ApplySchema(node, item, modificationsStore, storeSelectionsAction).execute();
                }
            }
            
        }
    }

    private boolean sameActionType(RecordingStudioWizardItem item) {
        // StringUtils.equals is null-safe, so two items with null types count as the same type.
        return StringUtils.equals(item.getType(), selectedItem.getType());
    }

    private boolean sameOperation(RecordingStudioWizardItem item) {
        // ObjectUtils.equals is null-safe, so two null monitor data values match.
        return ObjectUtils.equals(item.getMonitorData(), selectedItem.getMonitorData());
    }

    private static MessageFieldNode getNode(RecordingStudioWizardItem item, List<IPathSegment> path) {
        // The first segment picks the root: PathRoots.HEADER means the header, and any other
        // segment, including one that is not a PathRoots, means the body.
        IPathSegment segment = path.get(0);
        PathRoots rootSegment = null;
        if( segment instanceof PathRoots) {
            rootSegment = (PathRoots)segment;
        }
        MessageFieldNode rootNode = null;
        if( rootSegment == PathRoots.HEADER) {
            rootNode = item.getMessage().getHeader();
        } else {
            rootNode = item.getMessage().getBody();
        }
        // The rest of the path, without its root segment, is resolved below the chosen root node.
        return MessageProcessingUtils.getNode(rootNode, PathBuilder.withoutRoot(path));
    }

    /**
     * Hook run at the end of every run(); empty by default so subclasses can add follow-up work.
     */
    protected void then() {}
}
