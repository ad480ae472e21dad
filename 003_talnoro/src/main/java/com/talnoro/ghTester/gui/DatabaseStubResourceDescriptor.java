/*
 * Supplies the fixed display texts, group name and icon path that describe the Database Stub
 * resource type. The texts come from GHMessages, while the group name is a literal marked as not
 * for translation.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

/**
 * Provides a description of the Database Stub resource for the new
 * resources dialog
 *
 */
public class DatabaseStubResourceDescriptor implements EditableResourceTypeDescriptor
{
	public static final String ICON = "com/talnoro/ghTester/images/data_table.png";

	@Override
	public String getDisplayDescription() {
		return GHMessages.DatabaseStubResourceDescriptor_viewTheDetailsOfStub;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.DatabaseStubResourceDescriptor_databaseStub;
	}

	@Override
	public String getDisplayTypeForTitle() {
		// Returns the same text as getDisplayType, so changing that message changes the title too.
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.DatabaseStubResourceDescriptor_databaseStubNewText;
	}

	@Override
	public String getGroupName() {
		return "General"; //$NON-NLS-1$
	}

	@Override
	public String getIconURL() {
		return ICON;
	}

}
