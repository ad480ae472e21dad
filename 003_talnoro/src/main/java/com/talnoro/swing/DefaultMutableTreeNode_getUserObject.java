package com.talnoro.swing;

import javax.swing.tree.DefaultMutableTreeNode;

import com.talnoro.lang.Function;

/** The function that gives a tree node's user object. */
public enum DefaultMutableTreeNode_getUserObject implements Function<DefaultMutableTreeNode, Object> {
	INSTANCE;

	@Override
	public Object apply(final DefaultMutableTreeNode node) {
		return node == null ? null : node.getUserObject();
	}
}
