/*
 * Gives a path-tree node whose children live in an in-memory list and whose path and display name
 * are fixed at construction. It is a leaf exactly when that list is empty, and subclasses replace
 * that rule.
 */
package com.talnoro.ghTester.gui.pathselector;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple implementation of the IPathNode interface that you can inherit from
 */
public class DefaultIPathNode implements IPathNode {

	/**
	 * Returned directly by getChildren, so callers that add to that list change this node's
	 * children.
	 */
	private final List<IPathNode> m_children = new ArrayList<IPathNode>();
	private final String m_displayName;
	private final String m_path;

	public DefaultIPathNode(final String displayName, final String path) {
		// The name is cut at its first dot: "report.xml" becomes "report", "a.b.c" becomes "a",
		// and ".hidden" becomes an empty name.
		int idx = displayName.indexOf('.');
		if (idx != -1) {
			m_displayName = displayName.substring(0, idx);
		} else {
			m_displayName = displayName;
		}
		m_path = path;
	}

	@Override
	public void addChild(final IPathNode child) {
		this.m_children.add(child);
	}

	@Override
	public List<IPathNode> getChildren() {
		return this.m_children;
	}

	@Override
	public String getPath() {
		return this.m_path;
	}

	@Override
	public boolean isLeaf() {
		// This leaf test only holds until a subclass replaces isLeaf.
		if (this.m_children.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getDisplayName() {
		return this.m_displayName;
	}
}
