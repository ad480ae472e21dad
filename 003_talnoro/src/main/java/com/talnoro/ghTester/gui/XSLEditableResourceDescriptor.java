/*
 * Describes the report template resource type to the GUI with fixed localized description, type
 * and new-item labels, a fixed icon path and no group.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class XSLEditableResourceDescriptor implements EditableResourceTypeDescriptor {
    /**
     * Classpath-relative image path returned by getIconURL.
     */
    private static String TEMPLATE_ICON = "com/talnoro/ghTester/images/edit.png";

    @Override
    public String getDisplayDescription() {
        return GHMessages.XSLEditableResourceDescriptor_templateUsed;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.XSLEditableResourceDescriptor_reportTemplate;
    }

    @Override
    public String getDisplayTypeForTitle() {
        // Delegates so the title form always matches getDisplayType.
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.XSLEditableResourceDescriptor_reportTemplateNewText;
    }
    
    
    @Override
    public String getGroupName() {
    	// Null means the type is given no group.
    	return null;
    }

    @Override
    public String getIconURL() {
        return TEMPLATE_ICON;
    }

}
