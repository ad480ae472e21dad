/*
 * Message editor panel for BPM messages that shows only the message tree in a scroll pane. Each
 * tree the superclass creates gets a BPMSchemaMenuHandler, whose edit menu offers add-child,
 * select-type and rule-cache actions. Which of these apply depends on whether the node's schema is
 * known to the static schema provider. The expansion depth comes from a workspace preference read
 * by WorkspaceExpansionLevel. resetRoot clears the tree by giving the message model a fresh root
 * created from the current one.
 */
package com.talnoro.ghTester.bpm.gui;

import com.talnoro.a3.a3GUI.DefaultMessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.MessageFieldNodeStateMediator;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.QuickTagAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaActionHandler;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.gui.NodeActionMenu;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

public class BPMMessageEditor extends DefaultMessageEditorPanel {

    private class BPMSchemaMenuHandler extends SchemaActionHandler {

        public BPMSchemaMenuHandler(final SchemaPopupMenuProvider provider, final MessageFieldNodeSettings messageFieldNodeSettings, final MessageTree messageTree) {
            super(provider, messageFieldNodeSettings, messageTree);
        }

        @Override
        protected NodeActionMenu createEditMenu(MessageFieldNode node) {
            NodeActionMenu menu = new NodeActionMenu(this, node) {
                @Override
                protected void buildSchemaActions(NodeActionGroup actions, MessageFieldNode node) {
                    // True when a schema with the node's schema name is registered. The flag is
                    // passed to both the add-child and the select-type menus.
                    final boolean querySchema = StaticSchemaProvider.getSchemaProvider().getSchema(node.getSchemaName()) != null;
                    add(buildSchemaAddChildMenu(node, querySchema));
                    add(buildSchemaSelectTypeMenu(node, querySchema));
                    add(buildSchemaRuleCacheMenu());
                }
            };
            return menu;
        }

    }


    /**
     * Reads Workspace.messageExpansionLevel from the workspace preferences on every call rather
     * than caching it.
     */
    public static class WorkspaceExpansionLevel implements MessageExpansionLevel
    {
        @Override
        public int getDepth()
        {
            final WorkspacePreferences wp = WorkspacePreferences.getInstance();
            final String expandLevel = wp.getPreference("Workspace.messageExpansionLevel", "2");
            int val = 2;
            // An asterisk or an empty value maps to -1, and a missing preference defaults to 2.
            // For example, "*" gives -1, "3" gives 3, and an unparsable value such as "x" falls
            // into the catch below and also gives -1.
            if (expandLevel.equals("*") || expandLevel.length() == 0) {
                val = -1;
            }
            else {
                try {
                    val = Integer.parseInt(expandLevel);
                }
                catch (final Exception e) {
                    val = -1;
                }
            }
            return val;
        }
    }

    public BPMMessageEditor(final FieldEditorProvider fieldEditorProvider, final PostEditProvider postEditProvider, final ObservableMap info, final TagDataStore tagDataStore, final SchemaPopupMenuProvider schemaPopupMenuProvider, final QuickTagAction quickTagProvider, final MessageFieldNodeStateMediator nodeStateMediator, final MessageFieldNodeSettings settings) {
        // The superclass takes settings before the expansion level and the node state mediator, an
        // order that differs from this constructor's own parameters.
        super(fieldEditorProvider, postEditProvider, info, tagDataStore, schemaPopupMenuProvider, quickTagProvider, settings, new WorkspaceExpansionLevel(), nodeStateMediator, null, null);
    }

    @Override
    protected void buildPanel() {
        // Only the tree, wrapped in a scroll pane, is placed in the centre of a BorderLayout.
        setLayout(new BorderLayout());

        final JScrollPane treePane = new JScrollPane(getTree());
        add(treePane, BorderLayout.CENTER);
    }

    @Override
    protected MessageTree createMessageTreeInstance(MessageModel model, PostEditProcessor processor) {
        MessageTree tree = super.createMessageTreeInstance(model, processor);

        // The cast assumes the stored settings are a MessageFieldNodeSettings, as passed to the
        // constructor.
        tree.setActionHandler(new BPMSchemaMenuHandler(getSchemaPopupMenuProvider(), (MessageFieldNodeSettings) getMessageFieldNodeSettings(), tree));

        return tree;
    }
    
    /**
     * Resets the tree root so that all of it's common children are removed.
     */
    public void resetRoot() {
        final MessageFieldNode root = getTree().getMessageModel().getRoot();
        // With no root there is nothing to reset, so the call does nothing.
        if (root != null) {
			final MessageFieldNode newRoot = root.createNewNode();
            // triggers reset of tree via message model
            getTree().getMessageModel().setRoot(newRoot);
        }
    }
}
