package com.talnoro.a3.a3GUI;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditorFrame;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionType;

/**
 * The field editor window of a node of a message tree. When it closes, OK tells the tree that the
 * node was edited; Cancel of a node just added removes it again. Either way the tree's editor
 * manager forgets the window and the node is selected again.
 */
public class MessageTreeFieldEditorFrame extends FieldEditorFrame {

	private static final long serialVersionUID = 1L;

	/** Why the node is open. */
	public enum Mode {
		NEW_NODE, EDIT_NODE, VIEW_NODE
	}

	private final Mode m_mode;

	public MessageTreeFieldEditorFrame(FieldEditor<MessageFieldNode> editor, Mode mode, MessageFieldNode node, MessageTree tree) {
		super(editor, tree.getTagDataStore(), node, mode == Mode.VIEW_NODE, tree.getMessageFieldNodeSettings());
		m_mode = mode;
		addListeners(tree);
	}

	public Mode getMode() {
		return m_mode;
	}

	protected void addListeners(final MessageTree messageTree) {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				MessageFieldNode node = getMessageFieldNode();
				if (messageTree.getCellEditor() != null) {
					messageTree.getCellEditor().cancelCellEditing();
				}
				if (okPressed()) {
					handleOkPressed(messageTree, node);
				} else if (m_mode == Mode.NEW_NODE) {
					final MessageFieldNode parent = node.getParent();
					messageTree.removeNode(node);
					node = parent;
				}
				messageTree.getOpenNodeEditorActionHandler().dispose(getMessageFieldNode());
				if (node != null) {
					SwingUtilities.invokeLater(new NodeSelector(messageTree, node));
				}
			}
		});
	}

	/**
	 * Tells the tree that the node was edited, unless it was only viewed.
	 */
	protected void handleOkPressed(MessageTree messageTree, MessageFieldNode messageFieldNode) {
		if (m_mode != Mode.VIEW_NODE) {
			messageTree.actionPerformed(new NodeActionEvent(messageFieldNode, new NodeAction(NodeActionType.EDIT), -1));
		}
	}
}
