/*
 * Builds a message editor panel for store actions. The panel has no post-edit processing and no
 * schema popup menu, uses a subscribe quick-tag action, treats every node as going to be processed
 * and expands to a fixed depth of 3. Its tree view always shows the standard store columns. The
 * inner panel subclass overrides tree creation so that each node allows editing and both quick-tag
 * actions, and so that the store category is visible by default. As an ActionTypeMediator it
 * accepts every field action type.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.MessageFieldNodeStateMediator;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.a3GUI.QuickTagAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.SubscribeQuickTagAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.awt.Component;

public class StoreMessageEditorPanelFactory implements ActionTypeMediator{

    /**
     * Returns true for every field action type without looking at the argument, so no action type
     * is ever filtered out.
     */
    public boolean isSupportedAction(final Class< ? extends FieldAction > actionType) {
        return true;
    }

    public MessageEditorPanel createStoreEditor(Component parent, Project project, TagDataStore tagDataStore, FieldEditorProvider fieldEditorProvider, ObservableMap info) {
        final PostEditProvider postEditProvider = PostEditProvider.NONE;
        final MessageExpansionLevel messageExpansionLevel = X_getMessageExpansionLevel();
        final MessageFieldNodeSettings messageFieldNodeSettings = X_getMessageFieldNodeSettings();

        final SchemaPopupMenuProvider schemaPopupMenuProvider = SchemaPopupMenuProvider.NONE;
        // The quick-tag action is bound to the same tag store as the editor and uses the given
        // parent component.
        final QuickTagAction quickTagAction = new SubscribeQuickTagAction(tagDataStore, parent);
        final MessageFieldNodeStateMediator nodeStateMediator = new MessageFieldNodeStateMediator() {
            @Override
			public boolean isNodeGoingToBeProcessed(final MessageFieldNode messageNode) {
                // No node is ever excluded from processing, whatever it holds.
                return true;
            }
        };

        final MessageEditorPanelImpl messageEditorPanelImpl = new MessageEditorPanelImpl(
            fieldEditorProvider, postEditProvider, info, tagDataStore, schemaPopupMenuProvider, quickTagAction,
            messageExpansionLevel, messageFieldNodeSettings, nodeStateMediator, new MessageTreeView(GHMessages.StoreMessageEditorPanelFactory_storeActionView) {
               // The showEverything flag is ignored, so the view shows the same store column set
               // in both modes.
               public MessageModelColumns[] getColumns(boolean showEverything) {
                   return MessageModelColumns.Views.STANDARD_STORE_COLUMNS;
               }
            });
        return messageEditorPanelImpl;
    }

    private MessageFieldNodeSettings X_getMessageFieldNodeSettings() {
        // A new settings object is made on each call; the six flags are positional, so their order
        // must match the DefaultMessageFieldNodeSettings constructor.
        return new DefaultMessageFieldNodeSettings( true, true, false, false, false, false );
    }

    private MessageExpansionLevel X_getMessageExpansionLevel() {
        return new MessageExpansionLevel() {

            @Override
            public int getDepth() {
                // Fixed at 3, unlike WorkspaceExpansionLevel, which reads the depth from workspace
                // preferences.
                return 3;
            }
        };
    }

    /**
     * A non-static inner class that overrides only how its message tree is created.
     */
    private class MessageEditorPanelImpl extends DefinedMessageEditorPanel {
        public MessageEditorPanelImpl( FieldEditorProvider fieldEditorProvider, PostEditProvider postEditProvider, ObservableMap info, TagDataStore tagDataStore, SchemaPopupMenuProvider schemaPopupMenuProvider, QuickTagAction quickTagProvider, MessageExpansionLevel messageExpansionLevel, MessageFieldNodeSettings messageFieldNodeSettings, MessageFieldNodeStateMediator nodeStateMediator, MessageTreeView messageTreeView ) {
            super( fieldEditorProvider, postEditProvider, info, tagDataStore, schemaPopupMenuProvider, quickTagProvider, messageExpansionLevel, messageFieldNodeSettings, nodeStateMediator, messageTreeView, true );
        }

        @Override
        protected MessageTree createMessageTreeInstance( final MessageModel model, final PostEditProcessor postEditProcessor ) {
            // The final constructor argument is passed as null, and setActionState is overridden
            // on this anonymous tree subclass.
            final MessageTree tree = new MessageTree( model, getFieldEditorProvider(), postEditProcessor, getContextInfo(), getTagDataStore(), getSchemaPopupMenuProvider(), getQuickTagProvider(), getNodeStateMediator(), getMessageFieldNodeSettings(), getMessageExpansionLevel(), null ) {
                public void setActionState(MessageFieldNode node) {
                    // Sets these three actions to true for every node without checking the node;
                    // action types not named here keep whatever state the tree gives them.
                    node.setSupportedAction(NodeActionType.EDIT, true);
                    node.setSupportedAction(NodeActionType.QUICK_TAG_FULL, true);
                    node.setSupportedAction(NodeActionType.QUICK_TAG, true);
                }
            };
            // Makes the store category the one shown by default when the tree is displayed.
            tree.setDefaultVisibleCategory(FieldActionCategory.STORE);
            return tree;
        }
    }
}
