/*
 * Always contributes a rename item and a delete item to the logical view's popup menu. Rename runs
 * LogicalDiagrammingRenameAction and is enabled only for exactly one selected application item.
 * Delete wraps the view's delete action and is enabled when at least one application item or
 * dependency is selected.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class EditingMenuDecorator implements LogicalRightClickMenuDecorator {



	@Override
	public boolean willContributeItems(GHTesterWorkspace workspace, View logicalViewPart) {
		return true;
	}

	@Override
	public void buildMenu(JPopupMenu menu, final GHTesterWorkspace workspace, final View logicalViewPart) {
		JMenuItem renameItem = new JMenuItem( GHMessages.EditingMenuDecorator_rename );
		// The icon is loaded through GeneralGUIUtils from this classpath resource path.
		renameItem.setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/wildcard.gif"));
		// The listener is attached even when the item ends up disabled; a disabled menu item does
		// not fire it.
		renameItem.addActionListener( new LogicalDiagrammingRenameAction(workspace, logicalViewPart) );
		renameItem.setEnabled( logicalViewPart.getSelectedApplicationItems().size() == 1 );
		menu.add(renameItem);

		JMenuItem delete = new JMenuItem(GHMessages.EditingMenuDecorator_delete);
		delete.setIcon(ImageRegistry.getImage(SharedImages.DELETE));
		// Wraps the view's delete action as a Swing listener, so clicking the item runs that
		// action.
		delete.addActionListener(new SwingAbstractActionIActionWrapper(logicalViewPart.getDeleteAction(), SharedImages.DELETE.getFullPath()));
		// Items and dependencies are counted together, for example 0 items and 2 dependencies
		// gives 2 and enables delete, while 0 and 0 disables it.
		delete.setEnabled( (logicalViewPart.getSelectedApplicationItems().size() + logicalViewPart.getSelectedDependencies().size()) > 0 );
		menu.add(delete);
	}
}
