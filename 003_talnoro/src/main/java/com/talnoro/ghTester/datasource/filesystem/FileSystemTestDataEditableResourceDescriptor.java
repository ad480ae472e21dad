/*
 * Describes the directory test-data resource type to the editable-resources model: every display
 * text except the fixed group name comes from GHMessages, the title text reuses the display type,
 * and the icon is the classpath image path held in ICON.
 */
package com.talnoro.ghTester.datasource.filesystem;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class FileSystemTestDataEditableResourceDescriptor implements
		EditableResourceTypeDescriptor {

	public static final String ICON = "com/talnoro/ghTester/images/testdata.png";

	@Override
	public String getDisplayDescription() {
		return GHMessages.FileSystemTestDataEditableResourceDescriptor_directoryDataSourceDescription;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.FileSystemTestDataEditableResourceDescriptor_directoryDataSource;
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.FileSystemTestDataEditableResourceDescriptor_directoryDataSourceNewText;
	}

	@Override
	public String getGroupName() {
		// Unlike the other texts, the group name is a literal rather than a GHMessages entry, so
		// it is not localised.
		return "Test Data Sets";
	}

	@Override
	public String getIconURL() {
		return ICON;
	}
}
