/*
 * Adds a single menu item that sets or clears the workspace task context's working logical root,
 * which the item texts call focus. willContributeItems always returns true, so buildMenu always
 * adds exactly one item: a disabled one, a "remove focus" item for the current root, or a "focus
 * on" item for the chosen container. Item texts come from GHMessages patterns formatted with an
 * item name. The listeners are ChangeWorkspaceTaskContextServiceComponent and
 * ClearWorkspaceTaskContextServiceComponent.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.menufactories;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.architectureschool.model.ServiceComponentEditableResourceDescriptor;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions.ChangeWorkspaceTaskContextServiceComponent;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions.ClearWorkspaceTaskContextServiceComponent;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class WorkspaceTaskContextMenuDecorator implements LogicalRightClickMenuDecorator {

	public boolean willContributeItems(GHTesterWorkspace workspace, LogicalViewPart logicalViewPart) {
		return true;
	}

	public void buildMenu(JPopupMenu menu, GHTesterWorkspace workspace, LogicalViewPart logicalViewPart) {
		
		List<IApplicationItem> selectedItems = logicalViewPart.getSelectedApplicationItems();

		JMenuItem comp = new JMenuItem();

		// The item is disabled when nothing is selected and the root is already the default, when
		// more than one item is selected, or when the single item's type is not a container in
		// ApplicationModelTypeExtensionRegistry. The operation_resource parent substitution below
		// is therefore reached only if that type is registered as a container.
		if ( (selectedItems.size() == 0 && workspace.getWorkspaceTaskContext().isDefaultWorkingLogicalRootID()) ||
		     selectedItems.size() > 1  ||
                     (selectedItems.size() == 1 && !ApplicationModelTypeExtensionRegistry.getInstance().isContainer(selectedItems.get(0).getType())) ) {
			X_setUpDisabledMenuItem(comp);
		} else if (selectedItems.size() == 0) {
			X_setupRemoveMenuItem(workspace, comp, workspace.getProject().getApplicationModel().getItem(workspace.getWorkspaceTaskContext().getWorkingLogicalRootID()));
		} else {
			IApplicationItem item = selectedItems.get( 0);
			if ( item.getType().equals( "operation_resource")){
			    item = item.getParent();
			}
	
			// If the chosen item is already the root, removal is offered instead of focusing on it
			// again.
			if ( item.getID().equals( workspace.getWorkspaceTaskContext().getWorkingLogicalRootID())) {			
			    X_setupRemoveMenuItem(workspace, comp, item);
			} else {				
			    X_setupFocusMenuItem(workspace, comp, item);			
			}			
		}
		
		menu.add( comp);
	}
	
	private void X_setupFocusMenuItem(GHTesterWorkspace workspace, JMenuItem comp, IApplicationItem item) {

		comp.setText( MessageFormat.format( GHMessages.WorkspaceTaskContextMenuDecorator_focusOn, item.getName()));
		comp.addActionListener(new ChangeWorkspaceTaskContextServiceComponent(workspace.getWorkspaceTaskContext(), item));
		comp.setIcon( GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/diagramming/pin_green.png"));
	}

	private void X_setupRemoveMenuItem(GHTesterWorkspace workspace, JMenuItem comp, IApplicationItem item) {

		comp.setText( MessageFormat.format( GHMessages.WorkspaceTaskContextMenuDecorator_removeFocus, item.getName()));
		comp.addActionListener(new ClearWorkspaceTaskContextServiceComponent(workspace.getWorkspaceTaskContext()));
		comp.setIcon( GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/diagramming/pin_remove.png"));
	}
	
	/**
	 * The text names the service component display type rather than an item, because no valid
	 * target exists.
	 */
	private void X_setUpDisabledMenuItem(JMenuItem comp) {
		
		comp.setText(MessageFormat.format(GHMessages.WorkspaceTaskContextMenuDecorator_focusOnA,ServiceComponentEditableResourceDescriptor.DISPLAY_TYPE));
		comp.setEnabled( false);
		comp.setIcon( GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/diagramming/pin_green.png"));
	}
}
