/*
 * Supplies the labels, group name, description and icon path under which performance profile
 * resources are listed as an editable type. Most texts come from localized messages, but the group
 * name and icon path are literal strings. The title type reuses the display type.
 */
package com.talnoro.ghTester.resources.perfprofile;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class PerformanceProfileEditableResourceDescriptor implements EditableResourceTypeDescriptor
{
    public static final String DISPLAY_TYPE = GHMessages.PerformanceProfileEditableResourceDescriptor_performanceProfile;

    @Override
    public String getGroupName()
    {
        return "Performance Profiles";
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
        return GHMessages.PerformanceProfileEditableResourceDescriptor_newPerformanceProfile;
    }

    @Override
    public String getDisplayDescription()
    {
        return GHMessages.PerformanceProfileEditableResourceDescriptor_performanceProfileDescription;
    }

    @Override
    public String getIconURL()
    {
        return "com/talnoro/ghTester/images/performance_profile.png";
    }

}
