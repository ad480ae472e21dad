/*
 * Supplies the localized display texts, group name and icon path that describe the database test
 * data set resource type to the resource UI; the title text reuses the display type.
 */
package com.talnoro.ghTester.testData.database;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class DBTestDataSetEditableResourceDescriptor implements EditableResourceTypeDescriptor {

    /**
     * Classpath-relative path of the image returned by getIconURL.
     */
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
        return "Test Data Sets";
    }

    @Override
    public String getIconURL() {
        return ICON;
    }
}
