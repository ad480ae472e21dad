package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionListener;
import com.talnoro.node.NodeActionType;

/**
 * Gives the listener that carries out a node action on a message tree's field: edit, add a child,
 * delete, clear, move up or down.
 */
public class MessageTreeNodeActionFactory {

	private final MessageTree m_tree;

	public MessageTreeNodeActionFactory(MessageTree tree) {
		m_tree = tree;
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
			return e -> m_tree.editNode((MessageFieldNode) e.getSource());
		case ADD_CHILD:
			return e -> X_addChild((MessageFieldNode) e.getSource());
		case DELETE:
			return e -> m_tree.removeNode((MessageFieldNode) e.getSource());
		case CLEAR_CONTENTS:
			return e -> X_clear((MessageFieldNode) e.getSource());
		case MOVE_UP:
			return e -> X_move((MessageFieldNode) e.getSource(), -1);
		case MOVE_DOWN:
			return e -> X_move((MessageFieldNode) e.getSource(), 1);
		default:
			return null;
		}
	}

	private void X_addChild(MessageFieldNode parent) {
		final MessageFieldNode child = parent.createNewNode();
		child.setName("");
		m_tree.getMessageModel().insertNodeInto(child, parent, parent.getChildCount());
		m_tree.getOpenNodeEditorActionHandler().open(child, MessageTreeFieldEditorFrame.Mode.NEW_NODE);
	}

	private void X_clear(MessageFieldNode node) {
		if (node.getChildCount() > 0) {
			node.removeAllChildren();
			m_tree.getMessageModel().nodeStructureChanged(node);
		} else {
			node.setExpression("", node.getType());
		}
		m_tree.actionPerformed(new NodeActionEvent(node, new NodeAction(NodeActionType.EDIT), -1));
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
		m_tree.getMessageModel().removeNodeFromParent(node);
		m_tree.getMessageModel().insertNodeInto(node, parent, target);
		m_tree.selectInternalPath(MessageFieldNodePath.getDisplayPath(node));
	}
}
