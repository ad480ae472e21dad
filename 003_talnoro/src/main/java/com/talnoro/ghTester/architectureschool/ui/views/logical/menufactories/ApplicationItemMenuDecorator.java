/*
 * Builds two entries for the logical view's right-click popup: a "new" submenu filled from tagged
 * menu contributions, and an "open" item for a single selected item. Both entries read the current
 * selection from the view part when the menu is built. The open listener keeps that list and reads
 * its first element only when clicked. willContributeItems returns true for any workspace and
 * view, so instead of being left out, each entry is added but disabled when the selection does not
 * fit.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.menufactories;

import com.talnoro.eclipse.jface.action.ContributionManager;
import com.talnoro.eclipse.jface.action.IContributionItem;
import com.talnoro.eclipse.jface.action.IContributionManager;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.DiagrammerUtils;
import com.talnoro.ghTester.architectureschool.ui.views.DiagrammingWorkbenchWindowContext;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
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

/**
 * Provides the menu items required when items are selected.
 *
 */
public class ApplicationItemMenuDecorator implements LogicalRightClickMenuDecorator {

    @Override
    public boolean willContributeItems(final GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart) {
        return true;
    }

    @Override
    public void buildMenu(final JPopupMenu menu, final GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart) {

        final List<IApplicationItem> selectedApplicationItems = logicalViewPart.getSelectedApplicationItems();

        final List<Dependency> selectedDependencies = logicalViewPart.getDependencyDecorator().getSelectedDependencies();

        final JMenu newMenu = new JMenu(GHMessages.ApplicationItemMenuDecorator_new);
        // The "new" submenu is filled only when at most one application item and no dependencies
        // are selected. For example, one item plus one selected dependency disables it, and so
        // does a selection of two items.
        if (selectedApplicationItems.size() < 2 && selectedDependencies.isEmpty()) {
            // A fresh contribution manager only gathers the tagged items, which are then filled
            // one by one into the Swing submenu.
            final IContributionManager menuContributionManager = new ContributionManager();
            final WorkbenchWindowContext diagrammingContext = new DiagrammingWorkbenchWindowContext(workspace, logicalViewPart.getDiagrammer());
			// The "logical.descriptor" key picks which tagged menus are built, and the same key is
			// used below when opening the dialog editor.
			DiagrammerUtils.buildTaggedMenus(logicalViewPart.getViewSite()
								.getPage().getWorkbenchWindow(), workspace, logicalViewPart
								.getViewSite(), diagrammingContext,
								menuContributionManager, "logical.descriptor");
			Iterator<IContributionItem> items = menuContributionManager.getItems();
			while(items.hasNext()) {
				IContributionItem contributionItem = items.next();
				contributionItem.fill(newMenu);
			}
        } else {
            newMenu.setEnabled(false);
        }
        menu.add(newMenu);

        menu.addSeparator();
        final JMenuItem openItem = new JMenuItem(GHMessages.ApplicationItemMenuDecorator_open, ImageRegistry.getImage(SharedImages.OPEN));
        // Open needs exactly one selected item; with zero or several selected, the item is still
        // added but disabled.
        if (selectedApplicationItems.size() == 1) {
            openItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // At click time the item is looked up again by ID in the project's application
                    // model. If no dialog editor is returned, nothing is shown.
                    final String applicationItemID = selectedApplicationItems.get(0).getID();
                    final ResourceViewerUtils.DialogResourceEditor dialogEditor =
                            ResourceViewerUtils.getDialogEditor(logicalViewPart.getViewSite(),
                                    workspace.getProject().getApplicationModel().getItem(applicationItemID), "logical.descriptor");
                    if (dialogEditor != null) {
                        dialogEditor.setVisible(true);
                    }
                }
            });
        } else {
            openItem.setEnabled(false);
        }
        menu.add(openItem);
    }

}
