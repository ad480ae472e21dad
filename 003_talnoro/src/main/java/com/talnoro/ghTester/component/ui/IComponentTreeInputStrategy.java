/*
 * Decides what a component tree lets the user do with its nodes: which selections can be renamed,
 * deleted, double-clicked, linked to an editor or can trigger a perspective change, which
 * replacement actions and popup menu to use, where resources may be added, and whether nodes can
 * be exported and imported through Swing transfer.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IMenuCreator;

import java.util.List;

import javax.swing.TransferHandler;

public interface IComponentTreeInputStrategy {
	boolean canRename(IComponentNode selection);
	boolean canDelete(IComponentNode selection);
	boolean canDoubleClick(IComponentNode selection);
	boolean canLinkWithEditor(IComponentNode selection);
	
	Action getOverideDoubleClickAction();
	Action getOverideDeleteAction();
	IMenuCreator getMenuPopulator(ComponentTree componentTree, List<IComponentNode> selection);
	boolean canAddToLocation(IComponentNode location, String resourceType);

	boolean supportsDragAndDrop();
	boolean canExport(ComponentTree tree, 
            boolean isDrag, 
            List<IComponentNode> selectedNodes);
	/**
	 * Implementations may add explanations to reasonsIfFalse when they refuse.
	 */
	boolean canImport(TransferHandler.TransferSupport support, List<String> reasonsIfFalse);
	boolean doImport(int lastActionUsed, 
            TransferHandler.TransferSupport support);
	/**
	 * Returns true if the GUI should cause a perspective change to happen
	 * for the given node.
	 */
	boolean offerPerspectiveChange(IComponentNode selectedNode);
}
