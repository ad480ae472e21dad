/*
 * Describes the test resource type to the editable-resource framework by returning fixed localized
 * strings and an icon path. Every getter returns a constant. The title type reuses the display
 * type, the group name is the literal "Tests", and the icon path is resolved once when the class
 * loads.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.SharedImages;

public class TestEditableResourceDescriptor implements EditableResourceTypeDescriptor
{
    private final static String DESCRIPTION = GHMessages.TestEditableResourceDescriptor_constructATest;
    public final static String DISPLAY_TYPE = GHMessages.TestEditableResourceDescriptor_test;
    public final static String ICON = SharedImages.TEST_SMALL.getFullPath();


    @Override
    public String getDisplayDescription()
    {
        return DESCRIPTION;
    }

    @Override
    public String getDisplayType()
    {
        return DISPLAY_TYPE;
    }

    @Override
    public String getDisplayTypeForTitle()
    {
        return getDisplayType();
    }

    @Override
    public String getNewItemText()
    {
        return GHMessages.TestEditableResourceDescriptor_testNewText;
    }

    @Override
    public String getGroupName()
    {
        return "Tests";
    }

    @Override
    public String getIconURL()
    {
        return ICON;
    }
}
