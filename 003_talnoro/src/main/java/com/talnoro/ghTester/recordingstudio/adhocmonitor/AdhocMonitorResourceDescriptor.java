/*
 * Supplies fixed display metadata for the ad-hoc monitor resource type: icon path, localized
 * display type, description and new-item text, plus the group name "monitor". Every getter returns
 * a constant or a localized message, and the title form reuses the display type.
 */
package com.talnoro.ghTester.recordingstudio.adhocmonitor;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public final class AdhocMonitorResourceDescriptor implements EditableResourceTypeDescriptor {
    public static final String ICON_PATH = "com/talnoro/ghTester/images/subsmall.gif";
    private static final String GROUP_NAME = "monitor";
    /**
     * The localized texts are read into these constants when the class is initialized.
     */
    private static final String DISPLAY_TYPE = GHMessages.AdhocMonitorResourceDescriptor_adHocMonitor;
    private static final String NEW_TEXT = GHMessages.AdhocMonitorResourceDescriptor_newText;
    
    @Override
    public String getIconURL() {
        return ICON_PATH;
    }
    
    @Override
    public String getDisplayDescription() {
        return GHMessages.AdhocMonitorResourceDescriptor_configureATransport;
    }
    
    @Override
    public String getDisplayType() {
        return DISPLAY_TYPE;
    }
    
    @Override
    public String getDisplayTypeForTitle() {
        return getDisplayType();
    }
    
    @Override
    public String getNewItemText() {
        return NEW_TEXT;
    }

    @Override
    public String getGroupName() {
        return GROUP_NAME;
    }
}
