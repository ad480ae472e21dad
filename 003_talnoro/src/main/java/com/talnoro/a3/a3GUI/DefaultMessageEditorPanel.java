package com.talnoro.a3.a3GUI;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarFactory;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.ITagContext;
import com.talnoro.utils.ObservableMap;

/**
 * The message editor of an action: the toolbar over the message tree, laid out when it is
 * constructed. The tag context is the one the action's fields are edited in.
 */
public class DefaultMessageEditorPanel extends MessageEditorPanel {

	private static final long serialVersionUID = 1L;

	private final ITagContext m_tagContext;

	public DefaultMessageEditorPanel(FieldEditorProvider fieldEditorProvider, PostEditProvider postEditProvider, ObservableMap contextInfo,
			TagDataStore tagDataStore, SchemaPopupMenuProvider schemaPopupMenuProvider, QuickTagAction quickTagProvider,
			MessageFieldNodeSettings messageFieldNodeSettings, MessageExpansionLevel messageExpansionLevel,
			MessageFieldNodeStateMediator nodeStateMediator, ITagContext tagContext, MessageEditorToolbarFactory toolbarFactory) {
		super(fieldEditorProvider, postEditProvider, contextInfo, tagDataStore, schemaPopupMenuProvider, quickTagProvider,
				messageExpansionLevel, messageFieldNodeSettings, nodeStateMediator, null, toolbarFactory);
		m_tagContext = tagContext;
		buildPanel();
	}

	/**
	 * Lays out the tree alone, without the toolbar.
	 */
	protected void buildTreeOnlyPanel() {
		removeAll();
		setLayout(new BorderLayout());
		add(new JScrollPane(getTree()), BorderLayout.CENTER);
		revalidate();
	}

	public ITagContext getTagContext() {
		return m_tagContext;
	}
}
