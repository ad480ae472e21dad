package com.talnoro.utils.genericGUI.jtree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The listeners and events of a tree model; a subclass gives the root and the children.
 */
public abstract class AbstractTreeModel implements TreeModel {

	private final EventListenerList m_listeners = new EventListenerList();

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		for (int i = 0; i < getChildCount(parent); i++) {
			if (child.equals(getChild(parent, i))) {
				return i;
			}
		}
		return -1;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void addTreeModelListener(TreeModelListener l) {
		m_listeners.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		m_listeners.remove(TreeModelListener.class, l);
	}

	protected void fireTreeNodesChanged(TreeModelEvent e) {
		for (TreeModelListener l : m_listeners.getListeners(TreeModelListener.class)) {
			l.treeNodesChanged(e);
		}
	}

	protected void fireTreeNodesInserted(TreeModelEvent e) {
		for (TreeModelListener l : m_listeners.getListeners(TreeModelListener.class)) {
			l.treeNodesInserted(e);
		}
	}

	protected void fireTreeNodesRemoved(TreeModelEvent e) {
		for (TreeModelListener l : m_listeners.getListeners(TreeModelListener.class)) {
			l.treeNodesRemoved(e);
		}
	}

	protected void fireTreeStructureChanged(TreeModelEvent e) {
		for (TreeModelListener l : m_listeners.getListeners(TreeModelListener.class)) {
			l.treeStructureChanged(e);
		}
	}
}
