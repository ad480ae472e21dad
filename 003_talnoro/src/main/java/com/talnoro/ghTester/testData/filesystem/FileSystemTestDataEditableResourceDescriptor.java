/*
 * Supplies the display texts, group name and icon path by which the user interface shows the
 * directory data source resource type. Most texts come from the message bundle, and the title text
 * is the same as the display type.
 */
package com.talnoro.ghTester.testData.filesystem;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class FileSystemTestDataEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	 public static final String ICON = "com/talnoro/ghTester/images/testdata.png"; //$NON-NLS-1$
	 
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
		 // A literal group name, not a message bundle text.
		 return "Test Data Sets"; //$NON-NLS-1$
	 }
	 
	 @Override
	 public String getIconURL() {
		 return ICON;
	 }
}
