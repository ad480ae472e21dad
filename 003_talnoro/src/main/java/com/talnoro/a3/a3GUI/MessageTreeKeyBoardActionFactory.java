/*
 * Installs the tree's keys in its input and action maps, each under a binding name. F2 and Delete
 * go through a MessageTreeNodeActionFactory built anew on each press, so they do what the same
 * node action does from anywhere else. Copy puts the selected field's expression on the clipboard
 * as plain text. Paste hands the clipboard contents to MessageTreeUtils with the tree as the event
 * source, which makes them the selected field's value. No key is bound until buildActionMaps is
 * called.
 */
package com.talnoro.a3.a3GUI;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionListener;
import com.talnoro.node.NodeActionType;

/**
 * Binds the keys of a message tree: F2 edits the selected field, Delete removes it, and copy and
 * paste move a field's value through the clipboard.
 */
public class MessageTreeKeyBoardActionFactory {

	private final MessageTree m_tree;

	public MessageTreeKeyBoardActionFactory(MessageTree tree) {
		m_tree = tree;
	}

	public void buildActionMaps() {
		X_bindNodeAction(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), NodeActionType.EDIT);
		X_bindNodeAction(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), NodeActionType.DELETE);
		// The platform's menu shortcut mask: Ctrl on most systems, Command on macOS.
		final int menu = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		X_bind(KeyStroke.getKeyStroke(KeyEvent.VK_C, menu), "copy", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				final MessageFieldNode node = m_tree.getSelectedNode();
				// A field with no expression copies nothing, and the clipboard keeps what it held.
				if (node != null && node.getExpression() != null) {
					MessageTreeUtils.createCopyAction(new StringSelection(node.getExpression())).actionPerformed(e);
				}
			}
		});
		X_bind(KeyStroke.getKeyStroke(KeyEvent.VK_V, menu), "paste", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// The clipboard is read when the key is pressed. The event is rebuilt with the
				// tree as its source because the paste action chooses its target by the source's
				// type.
				MessageTreeUtils.createPasteAction(Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null))
						.actionPerformed(new ActionEvent(m_tree, e.getID(), e.getActionCommand()));
			}
		});
	}

	/**
	 * The binding name is the enum constant's name, such as "EDIT" or "DELETE", so it cannot clash
	 * with "copy" or "paste".
	 */
	private void X_bindNodeAction(KeyStroke key, final NodeActionType type) {
		X_bind(key, type.name(), new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				final MessageFieldNode node = m_tree.getSelectedNode();
				// With no row selected, the key does nothing.
				if (node == null) {
					return;
				}
				final NodeActionEvent event = new NodeActionEvent(node, new NodeAction(type), -1);
				final NodeActionListener listener = new MessageTreeNodeActionFactory(m_tree).getNodeActionListener(event);
				// A type that the factory does not handle gives a null listener, and the key is
				// then ignored.
				if (listener != null) {
					listener.actionPerformed(event);
				}
			}
		});
	}

	private void X_bind(KeyStroke key, String name, AbstractAction action) {
		// With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT the keys also work while a child of the tree,
		// such as a cell editor, has focus. A second put for the same key replaces the earlier
		// binding.
		m_tree.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, name);
		m_tree.getActionMap().put(name, action);
	}
}
