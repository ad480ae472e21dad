/*
 * Describes the message editable resource type to the resource framework. It supplies the
 * localised type name, description and new-item text, the group name "General" and the shared
 * message icon, and uses the display type as the title type.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.SharedImages;

public class GHMessageEditableResourceDescriptor implements EditableResourceTypeDescriptor {
    public final static String ICON = SharedImages.MESSAGE.getFullPath();
   
    public GHMessageEditableResourceDescriptor() {
    }
    
    @Override
    public String getDisplayDescription() {
        return GHMessages.GHMessageEditableResourceDescriptor_onceConfigured;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.GHMessageEditableResourceDescriptor_message;
    }

    @Override
    public String getDisplayTypeForTitle() {
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.GHMessageEditableResourceDescriptor_messageNewText;
    }

    @Override
    public String getGroupName() {
        // The group name is a fixed string and is not localised.
        return "General";
    }

    @Override
    public String getIconURL() {
        return ICON;
    }

}
