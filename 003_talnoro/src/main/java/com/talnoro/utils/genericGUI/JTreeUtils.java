package com.talnoro.utils.genericGUI;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.google.common.base.Predicate;

/**
 * Finding and opening paths of trees.
 */
public final class JTreeUtils {

	private JTreeUtils() {
	}

	public static void expandAllNodes(JTree tree) {
		GeneralGUIUtils.expandAllNodes(tree);
	}

	public static void expandToDepth(JTree tree, TreePath path, int depth) {
		GeneralGUIUtils.expandToDepth(tree, path, depth);
	}

	/**
	 * @return every path of the model, from the root, that the predicate accepts, in depth-first order.
	 */
	public static List<TreePath> getMatchingPaths(Predicate<TreePath> predicate, TreeModel model) {
		List<TreePath> found = new ArrayList<TreePath>();
		if (model.getRoot() != null) {
			X_collect(predicate, model, new TreePath(model.getRoot()), found);
		}
		return found;
	}

	private static void X_collect(Predicate<TreePath> predicate, TreeModel model, TreePath path, List<TreePath> found) {
		if (predicate.apply(path)) {
			found.add(path);
		}
		Object node = path.getLastPathComponent();
		for (int i = 0; i < model.getChildCount(node); i++) {
			X_collect(predicate, model, path.pathByAddingChild(model.getChild(node, i)), found);
		}
	}

	/**
	 * Makes each path visible, opening its ancestors.
	 */
	public static void expandPaths(JTree tree, List<TreePath> paths) {
		for (TreePath p : paths) {
			GeneralGUIUtils.expandPath(tree, p);
		}
	}
}
