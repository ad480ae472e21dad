package com.talnoro.a3.a3GUI;

import java.util.IdentityHashMap;
import java.util.Map;

import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionCategory;

/**
 * Keeps the field editor windows open on a message tree's nodes: one window a node, brought to
 * the front when the node is opened again.
 */
public class OpenNodeEditorManager {

	private final MessageTree m_messageTree;
	private final Map<MessageFieldNode, MessageTreeFieldEditorFrame> m_open = new IdentityHashMap<MessageFieldNode, MessageTreeFieldEditorFrame>();

	public OpenNodeEditorManager(MessageTree messageTree) {
		m_messageTree = messageTree;
	}

	public MessageTree getMessageTree() {
		return m_messageTree;
	}

	/**
	 * Opens the node in a window with an editor from the tree's provider, or shows the window
	 * already open on it.
	 */
	public void open(MessageFieldNode node, MessageTreeFieldEditorFrame.Mode mode) {
		final MessageTreeFieldEditorFrame open = m_open.get(node);
		if (open != null) {
			open.toFront();
		} else if (m_messageTree.getFieldEditorProvider() != null) {
			showEditor(node, m_messageTree.getFieldEditorProvider().createFieldEditor(), mode, m_messageTree.getDefaultVisibleCategory());
		}
	}

	/**
	 * Opens the node in a window with the editor, showing the category's actions first; a window
	 * already open on the node is brought to the front instead.
	 */
	@SuppressWarnings("unchecked")
	public void showEditor(MessageFieldNode node, FieldEditor editor, MessageTreeFieldEditorFrame.Mode mode, FieldActionCategory category) {
		final MessageTreeFieldEditorFrame open = m_open.get(node);
		if (open != null) {
			open.toFront();
			return;
		}
		final MessageTreeFieldEditorFrame frame = getMessageTreeFieldEditorFrame(node, editor, mode);
		if (category != null) {
			editor.setCategoryVisible(category);
		}
		m_open.put(node, frame);
		frame.setVisible(true);
	}

	public boolean isOpen(MessageFieldNode node) {
		return m_open.containsKey(node);
	}

	/**
	 * Forgets the window of the node, which has closed.
	 */
	public void dispose(MessageFieldNode node) {
		m_open.remove(node);
	}

	protected MessageTreeFieldEditorFrame getMessageTreeFieldEditorFrame(MessageFieldNode mfn, FieldEditor fieldEditor,
			MessageTreeFieldEditorFrame.Mode mode) {
		return new MessageTreeFieldEditorFrame(fieldEditor, mode, mfn, m_messageTree);
	}
}
