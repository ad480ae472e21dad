package com.talnoro.schema.roots;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** A read-only tree model over the nodes of one message; empty until a root is set. */
public class SimpleMessageTreeModel implements TreeModel {

	private final List<TreeModelListener> m_listeners = new CopyOnWriteArrayList<TreeModelListener>();
	private MessageFieldNode m_root;

	public SimpleMessageTreeModel() {
	}

	/** Shows the message of that top node, or nothing for null. */
	public SimpleMessageTreeModel(final MessageFieldNode root) {
		m_root = root;
	}

	/** Shows the message of that top node, or nothing for null. */
	public void setRoot(final MessageFieldNode root) {
		m_root = root;
		final TreeModelEvent event = new TreeModelEvent(this, root == null ? (TreePath) null : new TreePath(root));
		for (final TreeModelListener listener : m_listeners) {
			listener.treeStructureChanged(event);
		}
	}

	/** Shows nothing. */
	public void resetRoot() {
		setRoot(null);
	}

	/** Tells the views that the node's text or state changed. */
	public void nodeChanged(final TreePath path) {
		final TreeModelEvent event = new TreeModelEvent(this, path);
		for (final TreeModelListener listener : m_listeners) {
			listener.treeNodesChanged(event);
		}
	}

	@Override
	public Object getRoot() {
		return m_root;
	}

	@Override
	public Object getChild(final Object parent, final int index) {
		return ((MessageFieldNode) parent).getChild(index);
	}

	@Override
	public int getChildCount(final Object parent) {
		return ((MessageFieldNode) parent).getChildCount();
	}

	@Override
	public boolean isLeaf(final Object node) {
		return ((MessageFieldNode) node).getChildCount() == 0;
	}

	@Override
	public void valueForPathChanged(final TreePath path, final Object newValue) {
		nodeChanged(path);
	}

	@Override
	public int getIndexOfChild(final Object parent, final Object child) {
		return parent == null || child == null ? -1 : ((MessageFieldNode) parent).getChildrenRO().indexOf(child);
	}

	@Override
	public void addTreeModelListener(final TreeModelListener l) {
		m_listeners.add(l);
	}

	@Override
	public void removeTreeModelListener(final TreeModelListener l) {
		m_listeners.remove(l);
	}
}
