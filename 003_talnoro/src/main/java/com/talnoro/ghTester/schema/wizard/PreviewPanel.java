/*
 * A Swing panel that previews how a message node looks once a schema root's formatter is applied
 * to it. The constructor clones the given node into a read-only MessageTree. Each new root
 * reclones the original node, runs the formatter on the copy through a PreviewApplyAction, swaps
 * in a fresh tree model and shows any error or problems in a panel at the top. Listeners learn
 * whether the result is usable through the VALID_ROOT_SELECTED property change. refreshProperties
 * re-runs the last chosen root with force, so changed formatter properties take effect even though
 * the root is the same.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeValidateRenderer;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SimpleMessageTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

import org.eclipse.core.runtime.IProgressMonitor;

public class PreviewPanel extends JPanel {

    /**
     * Property fired by showErrorPanel. The old value is always the negation of the new one, so
     * the change event is delivered on every call, not only when validity flips.
     */
    public static final String VALID_ROOT_SELECTED = "PreviewPanel.ValidRootSelected";
    private final MessageTree tree;
    private final JScrollPane scrollPane;
    private final JLabel noSelectionLabel;
    private Schema currentSchema = null;
    private String currentRootId = null;
    /**
     * Kept as given, so each formatter run starts again from the same content.
     */
    private final MessageFieldNode originalNode;
    /**
     * Root of the tree model. It is either the formatted node itself or a clone of its parent.
     */
    private MessageFieldNode displayNode;
    /**
     * Node the formatter rewrites. It is the same object as displayNode, or displayNode's child at
     * the original node's index.
     */
    private MessageFieldNode formatNode;
    private final Project project;
    private final SchemaFilterParameter filter;
    private final PreviewErrorPanel errorPanel;
    /**
     * Clone of the envelope header, or null when no message was given. It is passed to every
     * apply.
     */
    private final MessageFieldNode header;

    public PreviewPanel(Project project, SchemaFilterParameter filter, MessageFieldNode node, Envelope<MessageFieldNode> message) {
        super(new BorderLayout());
        this.project = project;
        this.filter = filter;
        this.originalNode = node;
        // Initial clones, shown before any schema root is chosen.
        PairValue<MessageFieldNode,MessageFieldNode> clonedNodes = cloneNode(originalNode);
        this.displayNode = clonedNodes.getFirst();
        this.formatNode = clonedNodes.getSecond();
        this.header = message == null ? null : message.getHeader().cloneNode();
        TagDataStore dataStore = new ProjectTagDataStore(project);
        ObservableMap contextInfo = new ObservableMap();
        tree = new MessageTree(new MessageModel(displayNode, dataStore),
                new DefaultFieldEditorProvider(contextInfo),
                null, contextInfo, dataStore,
                SchemaPopupMenuProvider.NONE, null, null, null,
                new WorkspaceExpansionLevel(), null);
        // The preview is read-only: data-masking rendering with no editing.
        tree.setRenderMode(MessageTreeValidateRenderer.RenderMode.DATA_MASKING);
        tree.setEdit(false);
        tree.setAllowTreeValueEditing(false);
        
        SimpleMessageTreeView view = new SimpleMessageTreeView();
        tree.setVisibleColumns(view.getColumns(false));
        
        GeneralGUIUtils.expandToDepth(tree.getTree(), new TreePath(tree.getMessageModel()
                .getRoot()), tree.getMessageExpansionLevel().getDepth());
        
        scrollPane = new JScrollPane(tree);

        noSelectionLabel = new JLabel(GHMessages.PreviewPanel_0);
        noSelectionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        
        errorPanel = new PreviewErrorPanel();
        errorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(errorPanel.getErrorColor(), 2),
                BorderFactory.createEmptyBorder(2, 5, 2, 2)));
        
        // The tree starts visible. The error panel is only added once an error or problem exists.
        showTree(true);
    }

    /**
     * With a parent, the whole parent is cloned so siblings appear in the preview, and the format
     * node is found in the clone by index. For example, a node at index 2 of P gives display =
     * clone(P) and format = clone(P).getChild(2). Without a parent, both are the same clone.
     */
    private PairValue<MessageFieldNode, MessageFieldNode> cloneNode(MessageFieldNode node) {
        MessageFieldNode display;
        MessageFieldNode format;
        MessageFieldNode parent = node.getParent();
        if (parent != null) {
            int index = node.getIndex();
            display = parent.cloneNode();
            format = display.getChild(index);
        } else {
            display = format = node.cloneNode();
        }
        return PairValue.of(display, format);
    }

    /**
     * Re-applies the current schema root, if one is selected.
     * @return false if no schema root is selected, otherwise the result of applying the formatter
     */
    public boolean refreshProperties(final FormatterPropertyApplier formatterPropertyApplier, final MessageFieldNodeSettings mfnSettings, final boolean isRetainContent) {
        boolean result = false;
        // Nothing is re-applied after a null root, since currentRootId is then null.
        if (currentSchema != null && currentRootId != null) {
            // force = true skips the unchanged-root check, which would otherwise return true
            // without re-applying.
            result = setSchemaRoot(formatterPropertyApplier, currentSchema, currentRootId, mfnSettings, isRetainContent, true);
        }
        return result;
    }

    /**
     * Sets the schema root shown in the preview. A null root shows the
     * no-selection label instead of the tree.
     * 
     * @return true if the root is unchanged or null, otherwise the result of applying the formatter
     */
    public boolean setSchemaRoot(final FormatterPropertyApplier formatterPropertyApplier, final Schema schema, final String rootID, final MessageFieldNodeSettings mfnSettings, final boolean isRetainContent) {
        return setSchemaRoot(formatterPropertyApplier, schema, rootID, mfnSettings, isRetainContent, false);
    }

    private boolean setSchemaRoot(final FormatterPropertyApplier formatterPropertyApplier, final Schema schema, final String rootID, final MessageFieldNodeSettings mfnSettings, final boolean isRetainContent, boolean force) {
        
        // Unless forced, picking the same schema and root again does nothing and reports success.
        if (!force && SchemaWizardUtils.schemaRootMatches(schema, rootID, currentSchema, currentRootId)) {
            return true;
        }
        // Stored before applying, so refreshProperties can retry this root even if this apply
        // fails.
        currentSchema = schema;
        currentRootId = rootID;

        boolean result;
        if (rootID == null) {
            // Clears any shown error and fires VALID_ROOT_SELECTED as false.
            showErrorPanel(null, null, false);
            showTree(false);
            result = true;
        } else {            
            showTree(true);
            // Fresh clones, so output from a previous root or run never accumulates on the
            // displayed nodes.
            PairValue<MessageFieldNode,MessageFieldNode> clonedNodes = cloneNode(originalNode);
            this.displayNode = clonedNodes.getFirst();
            this.formatNode = clonedNodes.getSecond();
            PreviewApplyAction applyAction = new PreviewApplyAction(tree, formatNode, header);
            String formatterId = SchemaWizardUtils.getFormatterId(schema, filter, project.getSchemaProvider());
            // The formatter id is resolved from the schema, the filter and the project's schema
            // provider. The method's return value becomes this call's result.
            result = SchemaWizardUtils.applyFormatterToNode(applyAction, this, formatterId, project.getSchemaProvider(), new ProjectTagDataStore(project), mfnSettings, schema.getName(), rootID, formatterPropertyApplier.getFieldExpanderProperties(), formatterPropertyApplier.getNodeProcessorConfig(), null, isRetainContent, false);
            // A new model is needed because displayNode is now a different object than the one the
            // old model holds.
            tree.getTree().setModel(new MessageModel(displayNode, tree.getTagDataStore()));            
            GeneralGUIUtils.expandToDepth(tree.getTree(), new TreePath(tree.getMessageModel().getRoot()), new WorkspaceExpansionLevel().getDepth());
            // The root counts as valid only when the apply action recorded neither an error nor
            // problems.
            showErrorPanel(applyAction.getError(), applyAction.getProblems(), applyAction.getError() == null && applyAction.getProblems() == null);
        }

        // Components were added or removed above, so the layout must be redone and repainted.
        validate();
        repaint();
        return result;
    }

    /**
     * Returns the formatted node itself, not the display root, which may be its cloned parent.
     */
    public MessageFieldNode getRootNode() {        
        return formatNode;
    }

    /**
     * Each branch removes the other component before adding its own, so only one of them ever
     * occupies CENTER.
     */
    private void showTree(boolean show) {
        if (show) {
            remove(noSelectionLabel);
            add(scrollPane, BorderLayout.CENTER);
        } else {
            remove(scrollPane);
            add(noSelectionLabel, BorderLayout.CENTER);
        }
    }

    private void showErrorPanel(PairValue<String, Throwable> error, PairValue<MappingParams, MessageFieldNode> problems, boolean validRootSelected) {
        errorPanel.setError(error);
        errorPanel.setProblems(problems);
        // The error panel sits at NORTH only while there is something to report.
        if (error == null && problems == null) {
            remove(errorPanel);
        } else {
            add(errorPanel, BorderLayout.NORTH);
        }
        
        firePropertyChange(PreviewPanel.VALID_ROOT_SELECTED, !validRootSelected, validRootSelected);
    }
    
    /**
     * Runs the formatter on one cloned node and keeps the error or problems it produced, for the
     * panel to read after the run.
     */
    private static class PreviewApplyAction implements ISchemaWizardApplyAction {

        private final MessageFieldNode node;
        private PairValue<MappingParams, MessageFieldNode> problems;
        private PairValue<String, Throwable> error;
        private final MessageTree tree;
        private final MessageFieldNode header;

        private PreviewApplyAction(MessageTree tree, MessageFieldNode node, MessageFieldNode header) {
            this.node = node;
            this.tree = tree;
            this.header = header;
        }

        @Override
        public boolean apply(IProgressMonitor monitor, Component parent, ApplyFormatterToNodeParameter format, SchemaProperties schemaProperties, Boolean forceRetainData, boolean applyToSimilar) {
            // Collects the problems and the error raised during the apply, instead of losing them.
            MessageEditorActionUtils.CachedApplyToNodeErrorHandler errorHandler = new MessageEditorActionUtils.CachedApplyToNodeErrorHandler();
            
            // Wires the handler, schema properties, tags and retain-data choice into the parameter
            // before it is used.
            format
            .errorHandler(errorHandler)
            .with(schemaProperties, new MessageSchemaPropertyListener(tree))
            .tags(tree.getTagDataStore())
            .retainData(forceRetainData).
            recursivelyExpandContents();

            MessageFieldNode n;
            try {
                // A null result means the formatter failed. The handler's collected problems and
                // error explain why.
                if ((n = MessageEditorActionUtils.applyFormatterToNode(format, node, header)) == null) {
                    problems = errorHandler.getProblems();
                    error = errorHandler.getError();
                    return false;
                }
            } catch (Throwable t) {
                error = PairValue.of(t.getMessage(), t);
                return false;
            }
            decorateTreeIgnoringRootErrors(n, tree.getContextInfo());
            return true;
        }

        // Validates the tree, clears the root's error and marks the root as matching when all children match.
        private static void decorateTreeIgnoringRootErrors(MessageFieldNode n, ObservableMap info) {
            MessageSchemaValidator.validate(n, StaticSchemaProvider.getSchemaProvider(), info);

            // The root's error string is cleared whatever the validator found.
            n.setErrorString(null);
            for (MessageFieldNode child : n.getChildren()) {
                // One non-matching child leaves the root's match flag as the validator set it.
                if (!child.isMatchesSchema()) {
                    return;
                }
            }

            n.setMatchesSchema(true);
        }
        
        /**
         * Stays null unless apply returned through its null-result path.
         */
        public PairValue<MappingParams, MessageFieldNode> getProblems() {
            return problems;
        }

        /**
         * Stays null unless apply failed.
         */
        public PairValue<String, Throwable> getError() {
            return error;
        }
    }
}
