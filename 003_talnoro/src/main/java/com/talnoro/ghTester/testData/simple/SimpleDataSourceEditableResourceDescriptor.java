/*
 * Describes the file data source resource type: display labels and description come from
 * GHMessages, the group name is a fixed literal and the icon a classpath resource path.
 */
package com.talnoro.ghTester.testData.simple;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

/**
 * simple test data source editable resource;
 *
 */
public class SimpleDataSourceEditableResourceDescriptor implements EditableResourceTypeDescriptor {
	public static final String DISPLAY_TYPE = GHMessages.SimpleDataSourceEditableResourceDescriptor_fileDataSource;
	
	public static final String ICON = "com/talnoro/ghTester/images/testdata.png";

	@Override
	public String getDisplayDescription() {
		return GHMessages.SimpleDataSourceEditableResourceDescriptor_fileDataSourceDescription;
	}

	@Override
	public String getDisplayType() {
		return DISPLAY_TYPE;
	}

	@Override
	public String getDisplayTypeForTitle() {
		// Titles reuse the plain display type, so both return DISPLAY_TYPE.
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.SimpleDataSourceEditableResourceDescriptor_fileDataSourceNewText;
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
