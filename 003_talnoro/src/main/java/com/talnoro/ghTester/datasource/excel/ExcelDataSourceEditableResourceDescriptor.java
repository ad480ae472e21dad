/*
 * Supplies the display texts, group and icon path under which the Excel data source resource type
 * is listed. Each getter returns a constant, and the title form of the type reuses the plain
 * display type.
 */
package com.talnoro.ghTester.datasource.excel;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class ExcelDataSourceEditableResourceDescriptor implements EditableResourceTypeDescriptor {

    public static final String ICON = "com/talnoro/ghTester/images/testdata.png";

    @Override
    public String getDisplayDescription() {
        return GHMessages.ExcelDataSourceEditableResourceDescriptor_excelDataSourceDescription;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.ExcelDataSourceEditableResourceDescriptor_excelDataSource;
    }

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

    @Override
    public String getNewItemText() {
        return GHMessages.ExcelDataSourceEditableResourceDescriptor_excelDataSourceNewText;
    }

    @Override
    public String getGroupName() {
        // The group name is a fixed literal, unlike the other display texts, which come from
        // GHMessages.
        return "Test Data Sets";
    }

    @Override
    public String getIconURL() {
        return ICON;
    }

}
