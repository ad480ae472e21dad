package com.talnoro.utils.genericGUI;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Remembers which nodes of a tree are open so they can be opened again, in the same tree or in
 * one rebuilt from new nodes (then nodes are matched by their text, level by level).
 */
public class TreePathSnapShot {

	private final List<TreePath> m_paths = new ArrayList<TreePath>();
	private final List<List<String>> m_names = new ArrayList<List<String>>();
	private final boolean m_byName;

	public TreePathSnapShot(JTree tree) {
		this(tree, false);
	}

	/**
	 * @param byName true to match the nodes again by their text, for a tree whose nodes will be new objects.
	 */
	public TreePathSnapShot(JTree tree, boolean byName) {
		m_byName = byName;
		Object root = tree.getModel().getRoot();
		if (root == null) {
			return;
		}
		Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(root));
		if (expanded == null) {
			return;
		}
		while (expanded.hasMoreElements()) {
			TreePath p = expanded.nextElement();
			if (byName) {
				List<String> names = new ArrayList<String>();
				for (Object node : p.getPath()) {
					names.add(String.valueOf(node));
				}
				m_names.add(names);
			} else {
				m_paths.add(p);
			}
		}
	}

	/**
	 * Opens the remembered nodes that the tree still has.
	 */
	public void expandPaths(JTree tree) {
		if (!m_byName) {
			for (TreePath p : m_paths) {
				tree.expandPath(p);
			}
			return;
		}
		TreeModel model = tree.getModel();
		Object root = model.getRoot();
		if (root == null) {
			return;
		}
		for (List<String> names : m_names) {
			TreePath path = X_find(model, new TreePath(root), names);
			if (path != null) {
				tree.expandPath(path);
			}
		}
	}

	private static TreePath X_find(TreeModel model, TreePath path, List<String> names) {
		if (!String.valueOf(path.getLastPathComponent()).equals(names.get(0))) {
			return null;
		}
		for (int level = 1; level < names.size(); level++) {
			Object node = path.getLastPathComponent();
			TreePath next = null;
			for (int i = 0; i < model.getChildCount(node) && next == null; i++) {
				Object child = model.getChild(node, i);
				if (String.valueOf(child).equals(names.get(level))) {
					next = path.pathByAddingChild(child);
				}
			}
			if (next == null) {
				return null;
			}
			path = next;
		}
		return path;
	}
}
