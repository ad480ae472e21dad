package com.talnoro.a3.a3GUI.messageeditortoolbar;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageTree;

/**
 * What a toolbar button works on: the editor panel, its tree and the toolbar itself.
 */
public class ToolbarButtonContext {

	private final MessageEditorPanel m_editor;
	private final MessageEditorToolbar m_toolbar;

	public ToolbarButtonContext(MessageEditorPanel editor, MessageEditorToolbar toolbar) {
		m_editor = editor;
		m_toolbar = toolbar;
	}

	public MessageEditorPanel getEditor() {
		return m_editor;
	}

	public MessageTree getTree() {
		return m_editor.getTree();
	}

	public MessageEditorToolbar getToolbar() {
		return m_toolbar;
	}
}
