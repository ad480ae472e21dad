/*
 * Supplies the display texts, icon path and grouping for the environment resource type; the texts
 * come from GHMessages, and no group name is given.
 */
package com.talnoro.ghTester.environment.editableresource;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class EnvironmentEditableResourceTypeDescriptor implements EditableResourceTypeDescriptor {

	/**
	 * Classpath-relative image path, returned as the icon URL.
	 */
	private static final String ICON = "com/talnoro/ghTester/images/world16.gif"; //$NON-NLS-1$

	public EnvironmentEditableResourceTypeDescriptor() {
	}
	
	@Override
	public String getDisplayDescription() {
		return GHMessages.EnvironmentEditableResourceTypeDescriptor_presentGlobalTags;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.EnvironmentEditableResourceTypeDescriptor_env;
	}

	@Override
	public String getDisplayTypeForTitle() {
		// The title text is the same as the display type.
		return getDisplayType();
	}
	
	@Override
	public String getNewItemText() {
		return GHMessages.EnvironmentEditableResourceTypeDescriptor_envNewText;
	}

	@Override
	public String getGroupName() {
		return null;
	}

	@Override
	public String getIconURL() {
		return ICON;
	}
}
