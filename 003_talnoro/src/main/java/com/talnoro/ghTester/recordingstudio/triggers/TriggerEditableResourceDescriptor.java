/*
 * Supplies the icon path, localized texts and group name under which trigger resources are shown
 * and created as editable resources.
 */
package com.talnoro.ghTester.recordingstudio.triggers;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

/**
 * Describes triggers as editable resources.
 *
 */
public class TriggerEditableResourceDescriptor implements EditableResourceTypeDescriptor {

    /**
     * Public so that TriggerUtils loads its TRIGGER_ICON from the same path.
     */
    public static final String ICON_PATH = "com/talnoro/ghTester/images/server_from_client.png";
	private static final String TRIGGERS_GROUP_NAME = "Triggers";

    @Override
    public String getIconURL() {
        return ICON_PATH;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.TriggerEditableResourceDescriptor_editPropertiesOfThisTrigger;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.TriggerEditableResourceDescriptor_displayType;
    }

    @Override
    public String getDisplayTypeForTitle() {
    	// Titles reuse the display type text, so the two always match.
    	return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.TriggerEditableResourceDescriptor_displayTypeNewText;
    }
    
    @Override
    public String getGroupName() {
    	// Returns a fixed literal rather than a localized message, unlike the other texts.
    	return TRIGGERS_GROUP_NAME;
    }
}
