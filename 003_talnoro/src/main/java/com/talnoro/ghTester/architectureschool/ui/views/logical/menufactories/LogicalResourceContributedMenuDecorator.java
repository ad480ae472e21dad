/*
 * Adds menu items supplied by logical-resource UI contributions. willContributeItems asks the
 * contribution factory using the IDs of all selected items. buildMenu reads the first selected
 * item, so it expects at least one selected item, and it adds the menus of every contribution for
 * that item.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.menufactories;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContributionFactory;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Delegates to LogicalResourceUIContribution to add additional menu items.
 */
public class LogicalResourceContributedMenuDecorator implements LogicalRightClickMenuDecorator {

    @Override
    public boolean willContributeItems(final GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart) {
        // IDs are collected in selection order; an empty selection passes an empty list to the
        // factory.
        List<IApplicationItem> items = logicalViewPart.getSelectedApplicationItems();
        List<String> ids = new ArrayList<String>();
        for (IApplicationItem item : items) {
            ids.add(item.getID());
        }

        return LogicalResourceUIContributionFactory.willContributeMenus(ids, logicalViewPart.getViewSite().getPage().getWorkbenchWindow(), workspace);
    }

    @Override
    public void buildMenu(final JPopupMenu menu, final GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart) {
        // Only the first selected item's contributions are used, even when several items are
        // selected.
        final IApplicationItem item = logicalViewPart.getSelectedApplicationItems().get(0);

        for (final LogicalResourceUIContribution contribution : LogicalResourceUIContributionFactory.getContributionFor(item.getID(), workspace.getProject())) {
            // Each contribution's menus are appended straight to the popup, in the order returned
            // and without separators.
            for (final JMenuItem contributedMenu : contribution.getMenus(logicalViewPart.getViewSite().getPage().getWorkbenchWindow(), workspace)) {
                menu.add(contributedMenu);
            }
        }

    }
}
