/*
 * Supplies the user-facing labels, group name and icon path for the environment task resource
 * type. The description, type and new-item text come from GHMessages, and the title type reuses
 * the display type.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class EnvironmentTaskEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	private static final String DESCRIPTION = GHMessages.EnvironmentTaskEditableResourceDescriptor_anEnvironment;
	
	/**
	 * Returned as-is by getIconURL.
	 */
	public static final String ICON = "com/talnoro/ghTester/environment/earth_tasks.png";
	
	@Override
	public String getDisplayDescription() {
		return DESCRIPTION;
	}
	
	@Override
	public String getDisplayType() {
		return GHMessages.EnvironmentTaskEditableResourceDescriptor_environmentTask;
	}
	
	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}
	
	@Override
	public String getNewItemText() {
		return GHMessages.EnvironmentTaskEditableResourceDescriptor_environmentTaskNewText;
	}
	
	@Override
	public String getGroupName() {
		// Unlike the other labels, the group name is a literal and is not taken from GHMessages.
		return "Environment Tasks";
	}
	
	@Override
	public String getIconURL() {
		return ICON;
	}
}
