/*
 * Describes the file-access resource type to the editor: group "General", localized labels and a
 * fixed icon path.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class FileAccessEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	private static String ICON_PATH = "com/talnoro/ghTester/images/16x16_fileaccess.png";

	@Override
    public String getGroupName() {
        return "General";
    }

    @Override
    public String getDisplayType() {
        return GHMessages.FileAccessEditableResourceDescriptor_fileAccess;
    }

    @Override
    public String getDisplayTypeForTitle() {
        // The title uses the same localized text as the display type.
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.FileAccessEditableResourceDescriptor_newFileAccess;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.FileAccessEditableResourceDescriptor_description;
    }

    @Override
    public String getIconURL() {
        return ICON_PATH;
    }

}
