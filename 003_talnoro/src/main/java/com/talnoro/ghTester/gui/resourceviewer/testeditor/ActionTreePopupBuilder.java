/*
 * Builder side of a builder/director pair for the action tree's context menu: a director calls the
 * create methods it wants in the order it wants, and each concrete builder decides what each call
 * contributes. The one popup menu held here is what callers fetch at the end.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import javax.swing.JPopupMenu;

public abstract class ActionTreePopupBuilder {

    /**
     * The same menu instance is returned on every call, and getPopupMenu is final, so subclasses
     * cannot substitute another menu.
     */
    private final JPopupMenu popupMenu = new JPopupMenu();

    public final JPopupMenu getPopupMenu() {
        return this.popupMenu;
    }

    public abstract void createShowTagDataStoreMenuItem();

    public abstract void createMoveDownMenuItem();

    public abstract void createMoveUpMenuItem();

    public abstract void createPasteMenuItem();

    public abstract void createCopyMenuItem();

    public abstract void createCutMenuItem();

    public abstract void createChangeActionTypeMenuItem();

    public abstract void createRenameMenuItem();

    public abstract void createDeleteMenuItem();

    public abstract void createDisableSelectedMenuItem();

    public abstract void createEnabledSelectedMenuItem();

    public abstract void createFailurePathMenuItem();

    public abstract void createPassPathMenuItem();

    public abstract void createAddMessageCaseMenuItem();

    public abstract void createOpenOrCreateTestDataActionMenuItem();

    public abstract void createOpenMenuItem();

    public abstract void createOpenLinkedMessageMenuItem();

    public abstract void createNewActionMenuItem();

    public abstract void createSeparator();

}
