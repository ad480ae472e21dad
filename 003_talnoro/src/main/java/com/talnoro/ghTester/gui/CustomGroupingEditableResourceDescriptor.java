/*
 * Describes the custom folder resource type for display, with a description, a type name, new-item
 * text and an icon path that are all fixed values.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class CustomGroupingEditableResourceDescriptor implements EditableResourceTypeDescriptor{
    private static String ICON_PATH = "com/talnoro/ghTester/images/newfolder.gif";

    @Override
    public String getDisplayDescription() { return GHMessages.CustomGroupingEditableResourceDescriptor_collectionOfCustomItem; }

    @Override
    public String getDisplayType() { return GHMessages.CustomGroupingEditableResourceDescriptor_customFolder; }

    /**
     * Titles reuse the display type text.
     */
    @Override
    public String getDisplayTypeForTitle() { return getDisplayType(); }

    @Override
    public String getNewItemText() { return GHMessages.CustomGroupingEditableResourceDescriptor_customFolderNewText; }
    
    @Override
    public String getGroupName() {
        // No group is reported here, whereas both database descriptors return General.
        return null;
    }
    
    @Override
    public String getIconURL() { return ICON_PATH; }
}
