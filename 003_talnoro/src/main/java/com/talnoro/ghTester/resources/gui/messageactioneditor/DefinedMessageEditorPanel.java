/*
 * A message editor panel that shows a message tree with a given tree view and chooses the kind of
 * tree by a flag. With the advanced flag set, it uses the base panel's tree; otherwise it builds a
 * non-editing tree. The nested AddChildMenu always sets the flag but builds an add-child-menu tree
 * instead. The full constructor passes most settings to MessageEditorPanel, with null for its tree
 * view, and keeps the tree view to return from getDefaultMessageTreeView. It then builds the
 * panel, selects the first row, and limits the visible rows to five.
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
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

public class DefinedMessageEditorPanel extends MessageEditorPanel {

    /**
     * The tree view reaches the base class through getDefaultMessageTreeView rather than through
     * its constructor, which is given null.
     */
    private final MessageTreeView m_messageTreeView;

    private final boolean m_isShowAdvancedMenu;
    
    /**
     * This subclass passes true for the advanced flag, but its own createMessageTreeInstance
     * replaces both branches of the parent's, so the flag does not pick its tree.
     */
    public static class AddChildMenu extends DefinedMessageEditorPanel {
        public AddChildMenu(FieldEditorProvider fieldEditorProvider, PostEditProvider postEditProvider,
                ObservableMap contextInfo, TagDataStore tagDataStore, SchemaPopupMenuProvider schemaPopupMenuProvider,
                QuickTagAction quickTagProvider, MessageExpansionLevel messageExpansionLevel,
                MessageFieldNodeSettings messageFieldNodeSettings, MessageFieldNodeStateMediator nodeStateMediator,
                MessageTreeView messageTreeView) {
            super(fieldEditorProvider, postEditProvider, contextInfo, tagDataStore, schemaPopupMenuProvider, quickTagProvider, messageExpansionLevel,
                    messageFieldNodeSettings, nodeStateMediator, messageTreeView, true);
        }

        @Override
        protected MessageTree createMessageTreeInstance(MessageModel messageModel, PostEditProcessor postEditProcessor) {            
            // The arguments follow the same order as the MessageTree.NonEditing call in the
            // parent.
            return new MessageTree.AddChildMenu(messageModel, 
                                                getFieldEditorProvider(), 
                                                postEditProcessor,
                                                getContextInfo(),                                                           
                                                getTagDataStore(), 
                                                getSchemaPopupMenuProvider(),
                                                getQuickTagProvider(),
                                                getNodeStateMediator(),                                                           
                                                getMessageFieldNodeSettings(),
                                                getMessageExpansionLevel());
        }
    }

    public DefinedMessageEditorPanel(FieldEditorProvider fieldEditorProvider, PostEditProvider postEditProvider, ObservableMap contextInfo,
            TagDataStore tagDataStore, SchemaPopupMenuProvider schemaPopupMenuProvider, QuickTagAction quickTagProvider, MessageExpansionLevel messageExpansionLevel,
            MessageFieldNodeSettings messageFieldNodeSettings, MessageFieldNodeStateMediator nodeStateMediator, MessageTreeView messageTreeView,
            boolean isShowAdvancedMenu) {
        // This delegates with a null toolbar factory.
        this(fieldEditorProvider, postEditProvider, contextInfo, tagDataStore, schemaPopupMenuProvider, quickTagProvider, messageExpansionLevel, messageFieldNodeSettings,
                nodeStateMediator, messageTreeView, isShowAdvancedMenu, null);
    }

    public DefinedMessageEditorPanel(FieldEditorProvider fieldEditorProvider, PostEditProvider postEditProvider, ObservableMap contextInfo,
            TagDataStore tagDataStore, SchemaPopupMenuProvider schemaPopupMenuProvider, QuickTagAction quickTagProvider, MessageExpansionLevel messageExpansionLevel,
            MessageFieldNodeSettings messageFieldNodeSettings, MessageFieldNodeStateMediator nodeStateMediator, MessageTreeView messageTreeView,
            boolean isShowAdvancedMenu, MessageEditorToolbarFactory toolbarFactory) {
        super(fieldEditorProvider, postEditProvider, contextInfo, tagDataStore, schemaPopupMenuProvider, quickTagProvider, messageExpansionLevel,
                messageFieldNodeSettings, nodeStateMediator, null, toolbarFactory);
        // Both fields are set before buildPanel runs, so overrides such as
        // getDefaultMessageTreeView and isShowAdvanced hold these values from then on.
        m_messageTreeView = messageTreeView;
        m_isShowAdvancedMenu = isShowAdvancedMenu;

        buildPanel();
        // Row 0, the first visible row, is selected only after buildPanel, once getTree has a tree
        // to act on.
        getTree().setRowSelectionInterval(0, 0);
        GeneralGUIUtils.setVisibleRowCount(getTree(), 5);
    }

    @Override
    protected MessageTreeView getDefaultMessageTreeView() {
        return m_messageTreeView;
    }

    /**
     * createMessageTreeInstance reads the flag through this method, so a subclass that overrides
     * it changes which tree is built.
     */
    protected boolean isShowAdvanced() {
        return m_isShowAdvancedMenu;
    }

    @Override
    protected MessageTree createMessageTreeInstance(MessageModel messageModel, PostEditProcessor postEditProcessor) {
        // In advanced mode, the base panel decides the tree. Otherwise a MessageTree.NonEditing is
        // built from the same getters the base panel exposes.
        if (isShowAdvanced()) {
            return super.createMessageTreeInstance(messageModel, postEditProcessor);
        }
        return new MessageTree.NonEditing(messageModel, getFieldEditorProvider(), postEditProcessor, getContextInfo(), getTagDataStore(), getSchemaPopupMenuProvider(),
                getQuickTagProvider(), getNodeStateMediator(), getMessageFieldNodeSettings(), getMessageExpansionLevel());
    }
}
