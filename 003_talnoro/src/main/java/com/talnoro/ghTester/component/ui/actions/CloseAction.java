/*
 * A workbench action that closes, without saving, the editors open for the nodes selected in a
 * component tree. Each selected node's ID is looked up in the tree's application model, and any
 * editor found on the page for that resource is closed. run does nothing, and all the work happens
 * in runWithEvent.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.EditableResourceEditorInput;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.tree.TreePath;

public class CloseAction extends Action {

	private final ComponentTree					m_tree;
	private final IWorkbenchPage				m_workbenchPage;

	private final static String ID = "com.talnoro.ghTester.design.ui.componentview.actions.closeaction";

	public CloseAction(IWorkbenchPage workbenchPage, ComponentTree tree) {
		m_workbenchPage = workbenchPage;
		m_tree = tree;
		setId(ID);
		setText(GHMessages.CloseAction_close);
		setToolTipText(GHMessages.CloseAction_closeTheSelectedNode);
		ImageIcon icon = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/close.gif");
		setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));

		setEnabled(true);
	}

	@Override
	public int getStyle() {
		return 1;
	}

	@Override
	public void run() {
		// handled in runWithEvent
	}

	public void closeEditor(String id, boolean save) throws ApplicationModelException {
		EditableResource er = m_tree.getApplicationModel().getEditableResource(id);
		// An unknown ID, or a resource with no open editor, is skipped quietly.
		if (er != null) {
			IEditorPart part = m_workbenchPage.findEditor(new EditableResourceEditorInput(er));
			if (part != null) {
				m_workbenchPage.closeEditor(part, save);
			}
		}
	}

	@Override
	public void runWithEvent(ActionEvent event) {

		if (!m_tree.isSelectionEmpty()) {
			try {
				// One ApplicationModelException stops the loop, so nodes after the failing one are
				// left open and a single error is shown.
				for (TreePath selectedPath : m_tree.getSelectionPaths()) {
					IComponentNode selectedNode = (IComponentNode) selectedPath.getLastPathComponent();

					// Passing false closes the editor without saving its changes.
					closeEditor(selectedNode.getID(), false);
				}
			} catch (ApplicationModelException e) {
				GeneralGUIUtils.showError("Unable to create close editor:" + e.getMessage(), m_tree);
			}
		}
	}
}
