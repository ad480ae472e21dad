/*
 * Describes the run profile resource type to the GUI with fixed localized labels from GHMessages
 * and a fixed icon path, and puts the type in a named group.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class RunProfileEditableResourceDescriptor implements EditableResourceTypeDescriptor {
    /**
     * Classpath-relative image path returned by getIconURL.
     */
    private static final String ICON = "com/talnoro/ghTester/images/runprofile.png";

    @Override
    public String getDisplayDescription() {
        return GHMessages.RunProfileEditableResourceDescriptor_useARun;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.RunProfileEditableResourceDescriptor_runProfile;
    }

    @Override
    public String getDisplayTypeForTitle() {
        // Delegates so the title form always matches getDisplayType.
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.RunProfileEditableResourceDescriptor_runProfileNewText;
    }
    
  
    @Override
    public String getGroupName() {
    	// The group label is a literal string rather than a GHMessages entry, so it is not
    	// localized.
    	return "Tests";
    }

    @Override
    public String getIconURL() {
        return ICON;
    }

}
