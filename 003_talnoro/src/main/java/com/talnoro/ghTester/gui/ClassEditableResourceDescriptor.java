/*
 * Describes the class-file resource type to the GUI. Each getter returns a fixed localized string
 * from GHMessages or a fixed icon path, and no state is kept per instance.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class ClassEditableResourceDescriptor implements EditableResourceTypeDescriptor {
    /**
     * Classpath-relative image path handed out unchanged by getIconURL.
     */
    private static String CLASS_ICON = "com/talnoro/ghTester/images/classfile.gif";

    @Override
    public String getDisplayDescription() {
        return GHMessages.ClassEditableResourceDescriptor_javaClassFile;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.ClassEditableResourceDescriptor_classFile;
    }

    @Override
    public String getDisplayTypeForTitle() {
        // Delegates so the title text always matches the plain type label.
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.ClassEditableResourceDescriptor_newItemText;
    }
    
 
    @Override
    public String getGroupName() {
    	// Returns null, so this type is given no group name.
    	return null;
    }

    @Override
    public String getIconURL() {
        return CLASS_ICON;
    }

}
