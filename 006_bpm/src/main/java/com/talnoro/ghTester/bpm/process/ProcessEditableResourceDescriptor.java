package com.talnoro.ghTester.bpm.process;

import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;

/**
 * Fixed descriptor text for the process resource type: a localized display type, description and
 * new-item text, a classpath icon path, and the "General" group.
 */
public class ProcessEditableResourceDescriptor implements EditableResourceTypeDescriptor {
    public static final String DISPLAY_TYPE = GHMessages.ProcessEditableResourceDescriptor_process;
    /**
     * Relative classpath location, returned as the icon URL.
     */
    public static String ICON_PATH = "com/talnoro/ghTester/bpm/images/16x16_process.png";//$NON-NLS-1$

    public String getDisplayDescription() {
        return GHMessages.ProcessEditableResourceDescriptor_configurePropertiesForThisProcess;
    }

    public String getDisplayType() {
        return DISPLAY_TYPE;
    }

    /**
     * Titles reuse the display type unchanged.
     */
    public String getDisplayTypeForTitle() {
        return getDisplayType();
    }

    public String getNewItemText() {
        return GHMessages.ProcessEditableResourceDescriptor_processNewText;
    }

    public String getGroupName() {
        return "General";
    }

    public String getIconURL() {
        return ICON_PATH;
    }

}
