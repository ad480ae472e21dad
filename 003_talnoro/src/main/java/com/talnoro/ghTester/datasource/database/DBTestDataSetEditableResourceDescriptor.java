/*
 * Supplies the display texts, group name and icon path that the editable-resource framework shows
 * for database test data sets. The descriptions come from the localized GHMessages bundle.
 */
package com.talnoro.ghTester.datasource.database;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class DBTestDataSetEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	public static final String ICON = "com/talnoro/ghTester/images/testdata.png"; //$NON-NLS-1$

	@Override
	public String getDisplayDescription() {
		return GHMessages.DBTestDataSetEditableResourceDescriptor_dbDataSourceDescription;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.DBTestDataSetEditableResourceDescriptor_dbDataSource;
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.DBTestDataSetEditableResourceDescriptor_dbDataSourceNewText;
	}

	@Override
	public String getGroupName() {
		// Unlike the display texts, the group name is a fixed literal and is not localized.
		return "Test Data Sets"; //$NON-NLS-1$
	}

	@Override
	public String getIconURL() {
		return ICON;
	}

}
