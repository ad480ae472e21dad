/*
 * Adds the documentation launch menu for the selected application item, but only when the
 * selection list is non-null and holds exactly one item.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import javax.swing.JPopupMenu;

public final class DocumentationMenuDecorator implements LogicalRightClickMenuDecorator {

	@Override
	public boolean willContributeItems(GHTesterWorkspace workspace, View logicalViewPart) {
		if ( logicalViewPart.getSelectedApplicationItems() != null && logicalViewPart.getSelectedApplicationItems().size() == 1 ) {
			return true;
		}
		return false;
	}

	@Override
	public void buildMenu(JPopupMenu menu, final GHTesterWorkspace workspace, final View logicalViewPart) {
		// Repeats the check, so a call made without asking willContributeItems first adds nothing
		// unless exactly one item is selected.
		if (!willContributeItems(workspace, logicalViewPart))
		{
			return;
		}
		// get(0) is valid here because the check above ensured exactly one selected item.
		menu.add(Documentation.getLaunchMenu(logicalViewPart.getViewSite().getPage().getWorkbenchWindow(), workspace.getProject().getApplicationModel(), logicalViewPart.getSelectedApplicationItems().get(0)));
	}
}
