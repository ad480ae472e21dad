package com.talnoro.a3.path;

import java.util.List;

/**
 * A node of a tree that paths address: its name, its parent and its children.
 *
 * @param <T> the type of the nodes of the tree
 */
public interface PathNode<T extends PathNode<T>> {

	String getName();

	/** @return the parent, or null for the root */
	T getParent();

	List<T> getChildren();
}
