/*
 * Describes the XML file resource type to the GUI: fixed localized type and new-item labels, a
 * fixed icon path, no group, and an empty description.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class XMLEditableResourceDescriptor implements EditableResourceTypeDescriptor {
    private static String XML_ICON = "com/talnoro/ghTester/images/document.gif";
    
    @Override
    public String getDisplayDescription() {
        // Returns an empty string rather than null, so there is no description text.
        return "";
    }

    @Override
    public String getDisplayType() {
        return GHMessages.XMLEditableResourceDescriptor_xmlFile;
    }

    @Override
    public String getDisplayTypeForTitle() {
        // Gives the same text as getDisplayType.
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.XMLEditableResourceDescriptor_xmlFileNewText;
    }
    
   
    @Override
    public String getGroupName() {
    	// Null means the type is given no group.
    	return null;
    }

    @Override
    public String getIconURL() {
        return XML_ICON;
    }

}
