/*
 * Supplies the fixed GUI text, group name and icon path for the DTCN profile resource type. Each
 * method returns a constant or a localized message.
 */
package com.talnoro.ghTester.dtcn;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

/**
 * GUI descriptor of {@link DTCNEditableResource}.
 */
 
public class DTCNEditableResourceDescriptor implements EditableResourceTypeDescriptor {
	
    /**
     * This is a classpath-relative image path, and getIconURL returns it.
     */
    public static final String ICON = "com/talnoro/ghTester/images/16x16_dtcn.png";
    
    private static final String DISPLAY_DESCRIPTION = GHMessages.DTCNEditableResourceDescriptor_DTCNProfileDescription;
    
    @Override
    public String getDisplayDescription() {
        return DISPLAY_DESCRIPTION;
    }
    
    @Override
    public String getDisplayType() {
        return GHMessages.DTCNEditableResourceDescriptor_DTCNProfile;
    }
    
    @Override
    public String getDisplayTypeForTitle() {
        // Title text reuses getDisplayType, so changing that method changes both.
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.DTCNEditableResourceDescriptor_newDTCNProfile;
    }

    @Override
    public String getGroupName() {
        return "DTCN Profiles";
    }

    @Override
    public String getIconURL() {
        return ICON;
    }
}
