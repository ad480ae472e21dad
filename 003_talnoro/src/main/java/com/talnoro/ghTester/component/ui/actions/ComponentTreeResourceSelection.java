/*
 * Turns a component tree's selection into resource IDs: one per selected path, in the order the
 * paths come back, taken from the last node of each path.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/** {@link ResourceSelection} implementation that can determine resource IDs from a ComponentTree.
  */
public class ComponentTreeResourceSelection implements ResourceSelection {
	private final ComponentTree tree;

	public ComponentTreeResourceSelection( ComponentTree tree ){
		this.tree = tree;
	}
    @Override
	public boolean isSelectionEmpty() {
		return tree.isSelectionEmpty();
	}

    @Override
	public List<String> getSelectedResourceIDs() {
		// A new list is built on each call, and duplicate IDs are kept.
		List<String> resourceIDs = new ArrayList<>();

		for (final TreePath selectedPath : tree.getSelectionPaths()) {
			final IComponentNode selectedNode = (IComponentNode) selectedPath.getLastPathComponent();

			resourceIDs.add(selectedNode.getID());
		}

		return resourceIDs;
	}
}
