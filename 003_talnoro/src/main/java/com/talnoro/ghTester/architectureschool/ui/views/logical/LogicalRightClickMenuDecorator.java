package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import javax.swing.JPopupMenu;

/**
 * Interface for right click menu decorators.
 *
 */
public interface LogicalRightClickMenuDecorator {

    /**
     * Returns true if this decorator will add items to the menu for the
     * current selection of the view.
     *
     * @param workspace the workspace
     * @param logicalViewPart the view holding the selection
     * @return true if menu items will be contributed
     */
    public abstract boolean willContributeItems(GHTesterWorkspace workspace,
    		View logicalViewPart);

    /**
     * Build the menu to context-menu adding the items.
     *
     * @param menu the menu we're building
     * @param workspace the workspace
     * @param logicalViewPart the view holding the selection
     */
    public void buildMenu(JPopupMenu menu, GHTesterWorkspace workspace, View logicalViewPart);

}
