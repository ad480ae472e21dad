/*
 * Always contributes to the logical view's popup menu a "new" submenu, a separator and an "open"
 * item. The submenu is filled from contributions tagged "logical.descriptor" only when at most one
 * application item and no dependencies are selected; otherwise it is shown disabled. "Open" is
 * enabled only for exactly one selected item, and on click it shows a dialog editor for that item,
 * looked up by ID in the workspace project's application model.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.eclipse.jface.action.ContributionManager;
import com.talnoro.eclipse.jface.action.IContributionItem;
import com.talnoro.eclipse.jface.action.IContributionManager;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.architectureschool.ui.views.MenuUtils;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ApplicationItemMenuDecorator implements LogicalRightClickMenuDecorator {

	@Override
	public boolean willContributeItems(GHTesterWorkspace workspace, View logicalViewPart) {
		return true;
	}

	@Override
	public void buildMenu(JPopupMenu menu, final GHTesterWorkspace workspace, final View logicalViewPart) {

		final List<IApplicationItem> selectedApplicationItems = logicalViewPart.getSelectedApplicationItems();
		final List<Dependency> selectedDependencies = logicalViewPart.getSelectedDependencies();

		JMenu newMenu = new JMenu(GHMessages.ApplicationItemMenuDecorator_new);


		// Example: zero or one selected item with no dependencies fills the submenu; two items, or
		// any selected dependency, leaves it empty and disabled.
		if ( selectedApplicationItems.size() < 2 && selectedDependencies.isEmpty() ) {
			// Throwaway manager: MenuUtils puts its contributions here, and they are then copied
			// into the Swing submenu below.
			IContributionManager menuContributionManager = new ContributionManager();

			//do add buttons stuff
			WorkbenchWindowContext diagrammingContext = logicalViewPart.getWorkbenchWindowContext();

			MenuUtils.buildTaggedMenus(logicalViewPart.getViewSite().getPage().getWorkbenchWindow(), workspace, logicalViewPart.getViewSite(), diagrammingContext,  menuContributionManager, "logical.descriptor");



			// Each contribution item fills itself into the JMenu, in the order the manager returns
			// them.
			for (Iterator<IContributionItem> items = menuContributionManager.getItems(); items.hasNext();) {
				IContributionItem contributionItem = items.next();
				contributionItem.fill(newMenu);
			}
		} else {
			newMenu.setEnabled(false);
		}

		menu.add(newMenu);
		// The separator after the submenu is added whether or not the submenu is enabled.
		menu.addSeparator();



		JMenuItem openItem = new JMenuItem(GHMessages.ApplicationItemMenuDecorator_open, ImageRegistry.getImage(SharedImages.OPEN));
		if ( selectedApplicationItems.size() == 1 ) {
			openItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The selection list was captured when the menu was built, and the item is
					// fetched from the application model again by its ID at click time.
					final String applicationItemID = selectedApplicationItems.get(0).getID();
					final ResourceViewerUtils.DialogResourceEditor dialogEditor = ResourceViewerUtils.getDialogEditor(logicalViewPart.getViewSite(),
							workspace.getProject().getApplicationModel().getItem(applicationItemID),
							"logical.descriptor");
					// If no dialog editor is returned for the item, the click does nothing.
					if ( dialogEditor != null ) {
						dialogEditor.setVisible(true);
					}
				}
			});
		}
		else {
			// A disabled item never fires, so no listener is needed in this case.
			openItem.setEnabled(false);
		}

		menu.add(openItem);
	}

}
