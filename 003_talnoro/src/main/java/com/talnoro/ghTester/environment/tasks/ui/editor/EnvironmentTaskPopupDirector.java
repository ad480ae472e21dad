/*
 * Decides the context menu for environment-task steps by asking the builder for each item in a
 * fixed order. The groups are new and open, enable and disable, delete, edit and clipboard items,
 * move up and down, then the tag data store view, with separators between them.
 */
package com.talnoro.ghTester.environment.tasks.ui.editor;

import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupBuilder;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupDirector;

class EnvironmentTaskPopupDirector extends ActionTreePopupDirector {

	@Override
	public void buildPopupMenu(ActionTreePopupBuilder builder) {
		builder.createNewActionMenuItem();
		builder.createOpenMenuItem();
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
