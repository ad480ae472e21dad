/*
 * Adapts a Node hierarchy to Swing's TreeModel. Child access reads the Node directly, while index
 * and leaf queries first find the node by a depth-first identity search from the fixed root.
 */
package com.talnoro.ghTester.engine.utils;

import com.talnoro.ghTester.engine.Node;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ActionNodeTreeModel implements TreeModel {
	private final Node<?> m_root;
	
	public ActionNodeTreeModel(final Node<?> root) {
		m_root = root;
	}

	@Override
	public void addTreeModelListener(final TreeModelListener l) {
		
	}

	@Override
	public Object getChild(final Object parent, final int index) {
		return ((Node<?>) parent).getChild(index);
	}

	@Override
	public int getChildCount(final Object parent) {
		return ((Node<?>) parent).getChildren().size();
	}

	@Override
	public int getIndexOfChild(final Object parent, final Object child) {
		// The parent is found again by walking the tree from the root, so each call costs a tree
		// search plus a scan of the parent's children.
		final Node<?> parentNode = findNode(m_root, parent);
		for (int i = 0; i < parentNode.getChildren().size(); i ++) {
			final Node<?> n = parentNode.getChild(i);
			if (n == child) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public Object getRoot() {
		return m_root;
	}

	@Override
	public boolean isLeaf(final Object node) {
		// A node that cannot be found under the root is reported as not a leaf, even if it has no
		// children.
		Node<?> findNode = findNode(node);
		if (findNode != null && findNode.getChildren().size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Pre-order search by reference equality: it checks n before its children, stops at the first
	 * match and returns null when node is absent.
	 */
	private Node<?> findNode(final Node<?> n, final Object node) {
		Node<?> found = null;
		if (n == node) {
			found = n;
		}
		int i = 0;
		while (i < n.getChildren().size() && found == null) {
			found = findNode(n.getChild(i), node);
			i++;
		}
		return found;
	}
	
	private Node<?> findNode(final Object node) {
		return findNode(m_root, node);
	}
	
	@Override
	public void removeTreeModelListener(final TreeModelListener l) {
	}
	
	@Override
	public void valueForPathChanged(final TreePath path, final Object newValue) {
	}
}
