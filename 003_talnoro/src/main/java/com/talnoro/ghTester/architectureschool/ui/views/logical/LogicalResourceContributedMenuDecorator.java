/*
 * Adds menu items from logical resource UI contributions to a logical view's right-click menu.
 * willContributeItems checks the whole selection through LogicalResourceUIContributionFactory, and
 * buildMenu then adds the menus of every contribution found for the first selected item.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContributionFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Menu decorator for contributed UI operation
 * 
 */
public class LogicalResourceContributedMenuDecorator implements LogicalRightClickMenuDecorator {

	@Override
	public boolean willContributeItems(GHTesterWorkspace workspace, View logicalViewPart) {
		
		List<IApplicationItem> items = logicalViewPart.getSelectedApplicationItems();
		
		// The IDs of every selected item, in selection order, are passed to the factory together
		// with the workbench window and workspace.
		ArrayList<String> ids = new ArrayList<String>() ; 
		
		for (IApplicationItem item : items) {
			ids.add(item.getID());
		}
		return LogicalResourceUIContributionFactory.willContributeMenus(ids, logicalViewPart.getViewSite().getPage().getWorkbenchWindow(), workspace);
	}
	@Override
	public void buildMenu(JPopupMenu menu, GHTesterWorkspace workspace, View logicalViewPart) {
		
		// Only the first selected item is used here, so a non-empty selection is required.
		IApplicationItem item = logicalViewPart.getSelectedApplicationItems().get(0);
		
		// Menus are appended in contribution order, and within each contribution in the order
		// getMenus returns them.
		for (LogicalResourceUIContribution contribution : LogicalResourceUIContributionFactory.getContributionFor(item.getID(), workspace.getProject())) {
			for (JMenuItem contributedMenu : contribution.getMenus(logicalViewPart.getViewSite().getPage().getWorkbenchWindow(), workspace)) {
                menu.add(contributedMenu);
            }
		}
	}

}
