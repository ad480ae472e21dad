package com.talnoro.a3.a3GUI.editor.messageeditor;

import java.util.ArrayList;
import java.util.List;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.node.INode;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.jtreetable.AbstractColumnTreeTableModel;

/**
 * The tree table model of a message editor: a tree over a message's field nodes, with one row a
 * node and the columns of {@link MessageModelColumns}. A value edited through the model is set on
 * the node it belongs to, so the message changes with it.
 */
public class MessageModel extends AbstractColumnTreeTableModel<MessageModelColumns> {

	private final TagDataStore m_tagDataStore;

	public MessageModel(MessageFieldNode root, TagDataStore tagDataStore) {
		super(root, MessageModelColumns.values());
		m_tagDataStore = tagDataStore;
	}

	@Override
	public MessageFieldNode getRoot() {
		return (MessageFieldNode) root;
	}

	/**
	 * Replaces the message the model shows; listeners see a new structure.
	 */
	public void setRoot(MessageFieldNode newRoot) {
		root = newRoot;
		fireTreeStructureChanged(this, new Object[] { newRoot }, null, null);
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public int getChildCount(Object parent) {
		return ((MessageFieldNode) parent).getChildCount();
	}

	public Object getChild(Object parent, int index) {
		return ((MessageFieldNode) parent).getChild(index);
	}

	@Override
	public boolean isLeaf(Object node) {
		return ((MessageFieldNode) node).getChildCount() == 0;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return ((MessageFieldNode) parent).getChildrenRO().indexOf(child);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return getColumn(column).getColumnClass();
	}

	public Object getValueAt(Object node, int column) {
		final MessageFieldNode mfn = (MessageFieldNode) node;
		switch (getColumn(column)) {
		case COLUMN_MESSAGE:
			return mfn.getName();
		case COLUMN_TYPE:
			return mfn.getType() == null ? null : mfn.getType().getName();
		case COLUMN_VALUE:
			return mfn.getExpression();
		case COLUMN_FILTER:
			return X_describeActions(mfn.getFilterActionGroup(), FieldActionCategory.FILTER);
		case COLUMN_VALIDATE:
			return X_describeActions(mfn.getFieldActionGroup(), FieldActionCategory.VALIDATE);
		case COLUMN_STORE:
			return X_describeActions(mfn.getFieldActionGroup(), FieldActionCategory.STORE);
		default:
			return null;
		}
	}

	/**
	 * The tree column (for expanding) and, on a leaf, the value column can be edited.
	 */
	@Override
	public boolean isCellEditable(Object node, int column) {
		final MessageModelColumns c = getColumn(column);
		return c == MessageModelColumns.COLUMN_MESSAGE || c == MessageModelColumns.COLUMN_VALUE && isLeaf(node);
	}

	@Override
	public void setValueAt(Object value, Object node, int column) {
		final MessageFieldNode mfn = (MessageFieldNode) node;
		if (getColumn(column) == MessageModelColumns.COLUMN_VALUE) {
			mfn.setExpression(value == null ? null : value.toString(), mfn.getType());
			nodeChanged(mfn);
		}
	}

	/**
	 * Tells the listeners that a node, edited from outside the model, has changed.
	 */
	protected void nodeChanged(MessageFieldNode node) {
		final MessageFieldNode parent = node.getParent();
		if (parent == null || node == root) {
			fireTreeNodesChanged(this, new Object[] { node }, null, null);
		} else {
			fireTreeNodesChanged(this, getPathToRoot(parent), new int[] { getIndexOfChild(parent, node) }, new Object[] { node });
		}
	}

	/**
	 * {@link #nodeChanged(MessageFieldNode)} for a node that the caller holds as an INode.
	 */
	public void nodeUpdated(INode node) {
		nodeChanged((MessageFieldNode) node);
	}

	/**
	 * Tells the listeners that the whole message may have changed.
	 */
	public void reload() {
		fireTreeStructureChanged(this, new Object[] { root }, null, null);
	}

	/**
	 * The filter action that a field gets when its filter group is empty: equality with the
	 * field's current value.
	 */
	public static FieldAction getDefaultFieldActionForFilter(MessageFieldNode node) {
		final EqualityAction action = new EqualityAction();
		action.setValue(node.getExpression());
		return action;
	}

	/**
	 * Tells the listeners that everything below a node may have changed.
	 */
	protected void nodeStructureChanged(MessageFieldNode node) {
		fireTreeStructureChanged(this, getPathToRoot(node), null, null);
	}

	/**
	 * {@link #nodeStructureChanged(MessageFieldNode)} for callers outside the model.
	 */
	public void nodeStructureUpdated(INode node) {
		nodeStructureChanged((MessageFieldNode) node);
	}

	public void insertNodeInto(MessageFieldNode child, MessageFieldNode parent, int index) {
		parent.addChild(child, index);
		fireTreeNodesInserted(this, getPathToRoot(parent), new int[] { getIndexOfChild(parent, child) }, new Object[] { child });
	}

	public void insertNodeInto(INode child, INode parent, int index) {
		insertNodeInto((MessageFieldNode) child, (MessageFieldNode) parent, index);
	}

	public void removeNodeFromParent(INode node) {
		removeNodeFromParent((MessageFieldNode) node);
	}

	public void removeNodeFromParent(MessageFieldNode node) {
		final MessageFieldNode parent = node.getParent();
		if (parent == null) {
			throw new IllegalArgumentException("node has no parent");
		}
		final int index = getIndexOfChild(parent, node);
		parent.removeChild(index);
		fireTreeNodesRemoved(this, getPathToRoot(parent), new int[] { index }, new Object[] { node });
	}

	/**
	 * @return the nodes from the model's root down to node.
	 */
	public Object[] getPathToRoot(MessageFieldNode node) {
		final List<Object> path = new ArrayList<Object>();
		for (MessageFieldNode n = node; n != null; n = n == root ? null : n.getParent()) {
			path.add(0, n);
		}
		return path.toArray();
	}

	private static String X_describeActions(FieldActionGroup group, FieldActionCategory category) {
		if (group == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		for (final FieldAction action : group) {
			if (action.getOuterType() == category.getOuterType()) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(action);
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
