package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionListener;
import com.talnoro.node.NodeActionType;
import com.talnoro.lang.Provider;

import javax.swing.SwingUtilities;

/**
 * Gives the listener that carries out a node action on a message tree's field: edit, add a child,
 * delete, clear, move up or down; or on the whole tree: expand or collapse all.
 */
public class MessageTreeNodeActionFactory {

	private final Provider<? extends MessageTree> m_treeProvider;

	public MessageTreeNodeActionFactory(MessageTree tree) {
		this(() -> tree);
	}

	/**
	 * @param treeProvider gives the tree that the actions work on when they are taken
	 */
	public MessageTreeNodeActionFactory(Provider<? extends MessageTree> treeProvider) {
		m_treeProvider = treeProvider;
	}

	public static MessageTreeNodeActionFactory createNodeActionListenerFactory(MessageTree tree) {
		return new MessageTreeNodeActionFactory(tree);
	}

	/**
	 * @return the listener for the event's action, or null when the tree has none for it or the
	 *         event's source is no field
	 */
	public NodeActionListener getNodeActionListener(NodeActionEvent event) {
		if (!(event.getSource() instanceof MessageFieldNode) || event.getAction() == null) {
			return null;
		}
		final NodeActionType type = event.getAction().getType();
		switch (type) {
		case EDIT:
			return e -> m_treeProvider.get().editNode((MessageFieldNode) e.getSource());
		case ADD_CHILD:
			return e -> X_addChild((MessageFieldNode) e.getSource());
		case DELETE:
			return e -> m_treeProvider.get().removeNode((MessageFieldNode) e.getSource());
		case CLEAR_CONTENTS:
			return e -> X_clear((MessageFieldNode) e.getSource());
		case MOVE_UP:
			return e -> X_move((MessageFieldNode) e.getSource(), -1);
		case MOVE_DOWN:
			return e -> X_move((MessageFieldNode) e.getSource(), 1);
		case EXPAND_ALL:
			return e -> m_treeProvider.get().expandAll(true);
		case COLLAPSE_ALL:
			return e -> m_treeProvider.get().expandAll(false);
		default:
			return null;
		}
	}

	private void X_addChild(MessageFieldNode parent) {
		final MessageFieldNode child = parent.createNewNode();
		child.setName("");
		m_treeProvider.get().getMessageModel().insertNodeInto(child, parent, parent.getChildCount());
		m_treeProvider.get().getOpenNodeEditorActionHandler().open(child, MessageTreeFieldEditorFrame.Mode.NEW_NODE);
	}

	private void X_clear(MessageFieldNode node) {
		if (node.getChildCount() > 0) {
			node.removeAllChildren();
			m_treeProvider.get().getMessageModel().nodeStructureUpdated(node);
		} else {
			node.setExpression("", node.getType());
		}
		m_treeProvider.get().actionPerformed(new NodeActionEvent(node, new NodeAction(NodeActionType.EDIT), -1));
	}

	private void X_move(MessageFieldNode node, int by) {
		final MessageFieldNode parent = node.getParent();
		if (parent == null) {
			return;
		}
		final int index = parent.getChildrenRO().indexOf(node);
		final int target = index + by;
		if (target < 0 || target >= parent.getChildCount()) {
			return;
		}
		m_treeProvider.get().getMessageModel().removeNodeFromParent(node);
		m_treeProvider.get().getMessageModel().insertNodeInto(node, parent, target);
		// once the table has taken in the tree's change, which clears the table's selection
		final String path = MessageFieldNodePath.getDisplayPath(node);
		SwingUtilities.invokeLater(() -> m_treeProvider.get().selectInternalPath(path));
	}
}
