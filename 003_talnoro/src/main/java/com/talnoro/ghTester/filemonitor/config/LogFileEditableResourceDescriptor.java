/*
 * Supplies the fixed texts, group name and icon path that describe the log file resource type.
 * Each value comes from a message constant or a literal, and the title form simply reuses the
 * plain display type.
 */
package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class LogFileEditableResourceDescriptor implements EditableResourceTypeDescriptor {

    @Override
    public String getDisplayDescription() {
        return GHMessages.LogFileEditableResourceDescriptor_thisIsUsed;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.logFile_logFile;
    }

    @Override
    public String getDisplayTypeForTitle() {
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.logFile_logFileNewText;
    }

    @Override
    public String getGroupName() {
        // Group name is a fixed literal marked as not for translation, unlike the message-based
        // texts above.
        return "General"; //$NON-NLS-1$
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/logfile.png"; //$NON-NLS-1$
    }
}
