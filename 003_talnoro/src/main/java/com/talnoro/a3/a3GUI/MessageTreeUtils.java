package com.talnoro.a3.a3GUI;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.text.JTextComponent;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionType;

/**
 * Copy and paste for message trees.
 */
public final class MessageTreeUtils {

	private MessageTreeUtils() {
	}

	/**
	 * @return an action that puts the contents on the system clipboard
	 */
	public static Action createCopyAction(final Transferable contents) {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
			}
		};
	}

	/**
	 * @return an action that pastes the contents' text: into the selected field of the message
	 *         tree that is the event's source, as its value, or into a text field that is
	 */
	public static Action createPasteAction(final Transferable contents) {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				final String text;
				try {
					text = (String) contents.getTransferData(DataFlavor.stringFlavor);
				} catch (final Exception ex) {
					return;
				}
				if (e.getSource() instanceof MessageTree) {
					final MessageTree tree = (MessageTree) e.getSource();
					final MessageFieldNode node = tree.getSelectedNode();
					if (node != null && node.getChildCount() == 0) {
						node.setExpression(text, node.getType());
						tree.actionPerformed(new NodeActionEvent(node, new NodeAction(NodeActionType.EDIT), -1));
					}
				} else if (e.getSource() instanceof JTextComponent) {
					((JTextComponent) e.getSource()).replaceSelection(text);
				}
			}
		};
	}
}
