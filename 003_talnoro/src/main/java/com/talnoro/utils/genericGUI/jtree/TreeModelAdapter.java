package com.talnoro.utils.genericGUI.jtree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A tree model listener that ignores every event; a subclass handles the ones it needs.
 */
public class TreeModelAdapter implements TreeModelListener {

	public void treeNodesChanged(TreeModelEvent e) {
	}

	public void treeNodesInserted(TreeModelEvent e) {
	}

	public void treeNodesRemoved(TreeModelEvent e) {
	}

	public void treeStructureChanged(TreeModelEvent e) {
	}
}
