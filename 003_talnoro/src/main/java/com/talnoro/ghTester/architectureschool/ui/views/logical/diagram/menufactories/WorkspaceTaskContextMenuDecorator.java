/*
 * Builds the single focus entry that this decorator adds to a logical view's right-click menu.
 * buildMenu looks at the view's selected application items and the workspace task context's
 * working logical root, then hands one fresh JMenuItem to one of three setup helpers. One helper
 * pins the context to an item, one clears the pin, and one leaves the entry disabled as a prompt.
 * willContributeItems returns true unconditionally, so the entry is added on every menu build.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.menufactories;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.architectureschool.model.ServiceComponentEditableResourceDescriptor;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.View;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions.ChangeWorkspaceTaskContextServiceComponent;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions.ClearWorkspaceTaskContextServiceComponent;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Keeps no state; every decision is made from the arguments passed to buildMenu.
 */
public class WorkspaceTaskContextMenuDecorator implements LogicalRightClickMenuDecorator {

	@Override
	public boolean willContributeItems(GHTesterWorkspace ghTesterWorkspace, View logicalViewPart) {

		return true;
	}

	@Override
	public void buildMenu(JPopupMenu rootContextMenu, GHTesterWorkspace ghTesterWorkspace, View logicalViewPart) {

		// The view supplies application items rather than tree nodes, so types, parents and IDs
		// can be read directly.
		List<IApplicationItem> appItems = logicalViewPart.getSelectedApplicationItems();

		// A new item is created on each call, so each helper attaches at most one listener and no
		// listeners carry over between menus.
		JMenuItem promoteItem = new JMenuItem();
		
		// This check comes first: with nothing selected and the working root still the default,
		// there is no focus to clear, so only the disabled prompt fits.
		if(appItems.size()==0 && ghTesterWorkspace.getWorkspaceTaskContext().isDefaultWorkingLogicalRootID()) {
			X_setUpDisabledMenuItem(promoteItem);
		} else if(appItems.size()>1 || (appItems.size()==1 && !ApplicationModelTypeExtensionRegistry.getInstance().isContainer( appItems.get(0).getType() ) )) {
			X_setUpDisabledMenuItem(promoteItem);
		} else if(appItems.size()==0) {
			X_setupRemoveMenuItem(ghTesterWorkspace, promoteItem, ghTesterWorkspace.getProject().getApplicationModel().getItem(ghTesterWorkspace.getWorkspaceTaskContext().getWorkingLogicalRootID()));
		} else {
			IApplicationItem selectedItem = appItems.get(0);
			// An "operation_resource" is swapped for its parent before the ID comparison, so the
			// comparison and any new focus use the owning item.
			if(selectedItem.getType().equals("operation_resource")) {
				selectedItem = selectedItem.getParent();
			}
			
			// Picking the item that is already the working root toggles: the entry clears the
			// focus instead of setting it again.
			if(selectedItem.getID().equals(ghTesterWorkspace.getWorkspaceTaskContext().getWorkingLogicalRootID())) {
				X_setupRemoveMenuItem(ghTesterWorkspace, promoteItem, selectedItem);
			} else {
				X_setupFocusMenuItem(ghTesterWorkspace, promoteItem, selectedItem);
			}
		}

		// Every branch above configures promoteItem, so exactly one entry is added per call.
		rootContextMenu.add(promoteItem);
	}

	/**
	 * Labels the entry with the item's name and, when chosen, sets the task context to that item
	 * through ChangeWorkspaceTaskContextServiceComponent.
	 */
	private void X_setupFocusMenuItem(GHTesterWorkspace ghTesterWorkspace, JMenuItem promoteItem, final IApplicationItem appItem) {
		promoteItem.setText(MessageFormat.format(GHMessages.WorkspaceTaskContextMenuDecorator_focusOn, appItem.getName()));
		promoteItem.addActionListener(new ChangeWorkspaceTaskContextServiceComponent(ghTesterWorkspace.getWorkspaceTaskContext(), appItem));
		promoteItem.setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/diagramming/pin_green.png"));
	}
	
	/**
	 * The item is used only for the label; the attached action clears the task context without
	 * needing it.
	 */
	private void X_setupRemoveMenuItem(GHTesterWorkspace ghTesterWorkspace, JMenuItem promoteItem, IApplicationItem appItem) {
		promoteItem.setText(MessageFormat.format(GHMessages.WorkspaceTaskContextMenuDecorator_removeFocus, appItem.getName()));
		promoteItem.addActionListener(new ClearWorkspaceTaskContextServiceComponent(ghTesterWorkspace.getWorkspaceTaskContext()));
		promoteItem.setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/diagramming/pin_remove.png"));
	}

	/**
	 * Adds no action listener, so the disabled entry does nothing even if it is enabled elsewhere.
	 */
	private void X_setUpDisabledMenuItem(JMenuItem promoteItem) {
		promoteItem.setText(MessageFormat.format(GHMessages.WorkspaceTaskContextMenuDecorator_focusOnA, ServiceComponentEditableResourceDescriptor.DISPLAY_TYPE));
		promoteItem.setEnabled(false);
		promoteItem.setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/diagramming/pin_green.png"));
	}
}
