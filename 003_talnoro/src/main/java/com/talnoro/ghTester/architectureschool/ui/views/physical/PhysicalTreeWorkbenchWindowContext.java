/*
 * Gives menu contributions for the physical tree a workbench context. It opens an item in a dialog
 * editor, reports the tree selection as application items, and selects tree nodes by item ID.
 * Selected items are fetched from the project's application model by node ID, so callers get the
 * model's current objects rather than those held by the nodes.
 */
package com.talnoro.ghTester.architectureschool.ui.views.physical;

import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A workbench context for the physical component tree.
 */
public class PhysicalTreeWorkbenchWindowContext implements WorkbenchWindowContext {
	
	/**
	 * open and getSelectedItems check this for null before using it.
	 */
	private final ComponentTree m_componentTree;
	private final GHTesterWorkspace m_workspace;
	private final IWorkbenchPartSite m_workbenchPart;
	
	public PhysicalTreeWorkbenchWindowContext(final GHTesterWorkspace workspace, final IWorkbenchWindow workbenchWindow, final ComponentTree componentTree, IWorkbenchPartSite workbenchPart) {
		m_workspace = workspace;
		m_componentTree = componentTree;
		m_workbenchPart = workbenchPart;
	}
	
	/**
	 * Selects the item's node when a tree is present, then shows the dialog editor for the default
	 * descriptor if one is returned.
	 */
	public void open(IApplicationItem appItem) {
		if (m_componentTree != null) {
			m_componentTree.setSelectedNode(appItem.getID(), false);
		}
		final ResourceViewerUtils.DialogResourceEditor dialogEditor = ResourceViewerUtils.getDialogEditor(m_workbenchPart, appItem, "default.descriptor");
		if (dialogEditor != null) {
			dialogEditor.setVisible(true);
		}
	}
	
	@Override
	public IApplicationItem[] getSelectedItems() {
		// Returns null rather than an empty array when there is no tree or nothing is selected.
		IApplicationItem[] items = null;
		if (m_componentTree != null) {
			final IStructuredSelection selectedNodes = ((IStructuredSelection) m_componentTree.getSelectionProvider().getSelection());
			if (!selectedNodes.isEmpty()) {
				items = new IApplicationItem[selectedNodes.size()];
				List<?> nodes = selectedNodes.toList();
				// The array keeps the selection's order, with one entry per selected node.
				for (int i = 0; i < nodes.size(); i++) {
					//fetch through application model so that the object is current
					IComponentNode node = (IComponentNode)nodes.get(i);
					items[i] = m_workspace.getProject().getApplicationModel().getItem(node.getID());
				}
				return items;
			}
		}
		return items;
	}
	
	@Override
	public void setSelectedItem( final IApplicationItem appItem) {
		m_componentTree.setSelectedNode(appItem.getID(), false);
	}
}
