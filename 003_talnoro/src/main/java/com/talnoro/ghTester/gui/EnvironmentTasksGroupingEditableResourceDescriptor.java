/*
 * Supplies the labels and folder icon shown for the grouping that holds environment tasks. The
 * description, type and new-item text come from GHMessages, and the title type reuses the display
 * type.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

/**
 * A descriptor that provides information relating to how an environment task group
 * appears to the user
 */
public class EnvironmentTasksGroupingEditableResourceDescriptor implements EditableResourceTypeDescriptor {
	/**
	 * Static but not final, so getIconURL returns whatever value this holds at the time of the
	 * call.
	 */
	private static String ICON_PATH = "com/talnoro/ghTester/images/newfolder.gif";

	@Override
	public String getDisplayDescription() {
		return GHMessages.EnvironmentTasksGroupingEditableResourceDescriptor_theSetOfEnv;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.EnvironmentTasksGroupingEditableResourceDescriptor_environmentTasks;
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.EnvironmentTasksGroupingEditableResourceDescriptor_environmentTasksNewText;
	}

	@Override
	public String getGroupName() {
		// Returns null rather than a group name, so this grouping reports no group of its own.
		return null;
	}

	@Override
	public String getIconURL() {
		return ICON_PATH;
	}
}
