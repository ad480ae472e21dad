/*
 * Describes the Excel data source resource type to the UI: localized display type and description,
 * new-item text, a fixed group name and an icon path.
 */
package com.talnoro.ghTester.testData.excel;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class ExcelDataSourceEditableResourceDescriptor implements EditableResourceTypeDescriptor {

    public static final String ICON = "com/talnoro/ghTester/images/testdata.png"; //$NON-NLS-1$

    public String getDisplayDescription() {
        return GHMessages.ExcelDataSourceEditableResourceDescriptor_excelDataSourceDescription;
    }

    public String getDisplayType() {
        return GHMessages.ExcelDataSourceEditableResourceDescriptor_excelDataSource;
    }

    /**
     * Titles reuse the display type unchanged.
     */
    public String getDisplayTypeForTitle() {
        return getDisplayType();
    }

    public String getNewItemText() {
        return GHMessages.ExcelDataSourceEditableResourceDescriptor_excelDataSourceNewText;
    }


    /**
     * A plain literal marked as not translated, unlike the other texts here.
     */
    public String getGroupName() {
        return "Test Data Sets"; //$NON-NLS-1$
    }

    @Override
    public String getIconURL() {
        return ICON;
    }
}
