package com.talnoro.node;

/**
 * A node of a tree.
 *
 * @param <T> the kind of the nodes of the tree
 */
public interface INode<T> {

	T getParent();

	int getChildCount();

	/** @return the child at that position */
	T getChild(int index);

	void addChild(T child);

	void addChild(T child, int index);

	boolean isLeaf();
}
