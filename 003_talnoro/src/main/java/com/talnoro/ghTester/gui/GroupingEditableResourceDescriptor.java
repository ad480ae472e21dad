/*
 * Describes the folder resource type to the editable-resource framework: display texts come from
 * the GHMessages bundle, the title type reuses the plain display type, and the icon path is the
 * static ICON_PATH.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class GroupingEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	/**
	 * Read on every getIconURL call, so a reassignment takes effect for later lookups.
	 */
	public static String ICON_PATH = "com/talnoro/ghTester/images/newfolder.gif"; //$NON-NLS-1$

	@Override
	public String getDisplayDescription() {
		return GHMessages.GroupingEditableResourceDescriptor_configureProperties;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.GroupingEditableResourceDescriptor_folder;
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.GroupingEditableResourceDescriptor_folderNewText;
	}

	@Override
	public String getGroupName() {
		return null;
	}

	@Override
	public String getIconURL() {
		return ICON_PATH;
	}
}
