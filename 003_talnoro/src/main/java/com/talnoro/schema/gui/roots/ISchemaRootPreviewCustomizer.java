package com.talnoro.schema.gui.roots;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/** Adds behaviour, such as a pop-up menu, to the tree of a schema root's preview. */
public interface ISchemaRootPreviewCustomizer {

	void customizer(JTree tree);

	/**
	 * @return the tree's selected paths; empty when nothing is selected
	 */
	default List<TreePath> getSelectionPaths(JTree tree) {
		final TreePath[] paths = tree.getSelectionPaths();
		return paths == null ? Collections.<TreePath>emptyList() : Arrays.asList(paths);
	}
}
