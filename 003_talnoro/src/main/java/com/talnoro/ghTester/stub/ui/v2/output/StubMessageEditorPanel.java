/*
 * Message editor panel for stub output that shows only the message tree, turns off internal state
 * serialisation and clears the tree's redirect state.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.a3.a3GUI.DefaultMessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.MessageFieldNodeStateMediator;
import com.talnoro.a3.a3GUI.QuickTagAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarFactory;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.ITagContext;
import com.talnoro.utils.ObservableMap;

class StubMessageEditorPanel extends DefaultMessageEditorPanel {
	public StubMessageEditorPanel(FieldEditorProvider fieldEditorProvider, PostEditProvider postEditProvider, ObservableMap info,
                                  TagDataStore tagDataStore, SchemaPopupMenuProvider schemaPopupMenuProvider,

                                  QuickTagAction quickTagProvider, MessageFieldNodeSettings messageFieldNodeSettings,
                                  MessageExpansionLevel messageExpansionLevel, MessageFieldNodeStateMediator nodeStateMediator,
                                  ITagContext tagContext, final ImportTarget importTarget, final MessageEditorToolbarFactory toolbarFactory) {
        // Every argument except importTarget is passed straight to DefaultMessageEditorPanel, in
        // the same order.
        super(fieldEditorProvider, postEditProvider, info,
            tagDataStore, schemaPopupMenuProvider,
            quickTagProvider, messageFieldNodeSettings, messageExpansionLevel, nodeStateMediator, tagContext, toolbarFactory);
        // These three calls run after the parent constructor has finished, so they work on a panel
        // that has already been built.
        buildTreeOnlyPanel();
		// Pairs with StubToolbarFactory, whose toolbar also saves and restores no internal state.
		setInternalStateSerialisationEnabled(false);
		// Passing null clears any redirect state the tree holds.
		getTree().setRedirectState( null );
	}
}
