/*
 * Adds rename and delete items to the logical view popup, each enabled from selection counts read
 * when the menu is built. Rename gets its own listener action, while delete wraps the view part's
 * delete action so the same action runs from this Swing menu.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.menufactories;

import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.architectureschool.ui.views.logical.actions.LogicalDiagrammingRenameAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Adds the rename/delete menu items.
 *
 */
public class EditingMenuDecorator implements LogicalRightClickMenuDecorator {

    @Override
    public boolean willContributeItems(final GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart) {
        return true;
    }

    @Override
    public void buildMenu(final JPopupMenu menu, final GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart) {
        final JMenuItem renameItem = new JMenuItem(GHMessages.EditingMenuDecorator_rename);
        renameItem.setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/wildcard.gif"));
        renameItem.addActionListener(new LogicalDiagrammingRenameAction(workspace, logicalViewPart));
        // Rename applies to exactly one application item; selected dependencies are not counted in
        // this check.
        renameItem.setEnabled(logicalViewPart.getSelectedApplicationItems().size() == 1);
        menu.add(renameItem);

        final JMenuItem delete = new JMenuItem(GHMessages.EditingMenuDecorator_delete);
        delete.setIcon(ImageRegistry.getImage(SharedImages.DELETE));
        delete.addActionListener(new SwingAbstractActionIActionWrapper(logicalViewPart.getDeleteAction(), SharedImages.DELETE.getFullPath()));
        // Delete is enabled when anything at all is selected. For example, zero items and two
        // dependencies gives 0 + 2 > 0, so the item is enabled.
        delete.setEnabled((logicalViewPart.getSelectedApplicationItems().size() + logicalViewPart.getDependencyDecorator().getSelectedDependencies().size()) > 0);
        menu.add(delete);
    }
}
