/*
 * Builds an editor panel by passing every argument unchanged to MessageEditorPanel and then
 * calling buildPanel. The given view decides which columns the tree shows.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

/**
 * A message editor panel with the tree alone, in the given view; used for message headers.
 */
public class PlainMessageEditorPanel extends MessageEditorPanel {

	private static final long serialVersionUID = 1L;

	public PlainMessageEditorPanel(FieldEditorProvider fieldEditorProvider, PostEditProvider postEditProvider, ObservableMap contextInfo,
			TagDataStore tagDataStore, SchemaPopupMenuProvider schemaPopupMenuProvider, QuickTagAction quickTagProvider,
			MessageExpansionLevel messageExpansionLevel, MessageFieldNodeSettings messageFieldNodeSettings,
			MessageFieldNodeStateMediator nodeStateMediator, MessageTreeView messageTreeView) {
		super(fieldEditorProvider, postEditProvider, contextInfo, tagDataStore, schemaPopupMenuProvider, quickTagProvider,
				messageExpansionLevel, messageFieldNodeSettings, nodeStateMediator, messageTreeView);
		// Runs only after the superclass constructor has stored every argument, so buildPanel can
		// use all of them.
		buildPanel();
	}
}
