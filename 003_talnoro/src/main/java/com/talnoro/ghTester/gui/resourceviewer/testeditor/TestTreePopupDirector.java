/*
 * Fills the right-click menu of the test tree through the builder, in a fixed order: creation and
 * open items, path items, enable and disable, delete, editing and clipboard items, moves, and the
 * tag data store item, with separators between the groups.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

/**
 * This is the default mapping for popup menu items - the internals can be tweaked further if needs
 * be.
 */
public class TestTreePopupDirector extends ActionTreePopupDirector {
    @Override
    public void buildPopupMenu(ActionTreePopupBuilder builder) {
        builder.createNewActionMenuItem();

        builder.createOpenMenuItem();
        builder.createOpenLinkedMessageMenuItem();
        builder.createOpenOrCreateTestDataActionMenuItem();

        builder.createAddMessageCaseMenuItem();
        builder.createPassPathMenuItem();
        builder.createFailurePathMenuItem();

        builder.createSeparator();

        builder.createEnabledSelectedMenuItem();
        builder.createDisableSelectedMenuItem();

        builder.createSeparator();

        builder.createDeleteMenuItem();

        builder.createSeparator();

        builder.createRenameMenuItem();
        builder.createChangeActionTypeMenuItem();
        builder.createCutMenuItem();
        builder.createCopyMenuItem();
        builder.createPasteMenuItem();

        builder.createSeparator();

        builder.createMoveUpMenuItem();
        builder.createMoveDownMenuItem();

        builder.createSeparator();

        builder.createShowTagDataStoreMenuItem();
    }
}
