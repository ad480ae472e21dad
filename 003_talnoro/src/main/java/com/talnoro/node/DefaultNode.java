package com.talnoro.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * A node of a tree that keeps its children in order, which Swing trees can show.
 *
 * @param <T> the kind of the nodes of the tree
 */
public class DefaultNode<T extends DefaultNode<T>> implements INode<T>, TreeNode {

	private T m_parent;
	private final List<T> m_children = new ArrayList<T>();

	@Override
	public T getParent() {
		return m_parent;
	}

	@Override
	public int getChildCount() {
		return m_children.size();
	}

	@Override
	public T getChild(final int index) {
		return m_children.get(index);
	}

	@Override
	public T getChildAt(final int index) {
		return getChild(index);
	}

	public List<T> getChildren() {
		return Collections.unmodifiableList(m_children);
	}

	@Override
	public void addChild(final T child) {
		addChild(child, child.getParent() == this ? m_children.size() - 1 : m_children.size());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addChild(final T child, final int index) {
		if (child.getParent() != null) {
			child.getParent().removeChild(child);
		}
		m_children.add(index, child);
		((DefaultNode<T>) child).m_parent = (T) this;
	}

	public boolean removeChild(final T child) {
		if (m_children.remove(child)) {
			((DefaultNode<T>) child).m_parent = null;
			return true;
		}
		return false;
	}

	/** Detaches this node from its parent; a node with none stays as it is. */
	@SuppressWarnings("unchecked")
	public void remove() {
		if (m_parent != null) {
			m_parent.removeChild((T) this);
		}
	}

	public void removeAllChildren() {
		for (final T child : m_children) {
			((DefaultNode<T>) child).m_parent = null;
		}
		m_children.clear();
	}

	/** @return the position of the child, -1 if it is not one (by identity) */
	public int indexOf(final T child) {
		for (int i = 0; i < m_children.size(); i++) {
			if (m_children.get(i) == child) {
				return i;
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getIndex(final TreeNode node) {
		return node instanceof DefaultNode ? indexOf((T) node) : -1;
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return m_children.isEmpty();
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		return Collections.enumeration(m_children);
	}
}
