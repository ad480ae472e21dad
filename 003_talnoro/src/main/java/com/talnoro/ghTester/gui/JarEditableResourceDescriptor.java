package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

/**
 * Contains descriptor information about the jar file component.
 * This information is used in the "New" menu within the project tree.
 */
public class JarEditableResourceDescriptor implements EditableResourceTypeDescriptor {
	/**
	 * This is a resource path string, not a full URL.
	 */
	private static String JAR_ICON = "com/talnoro/ghTester/images/java.gif";
	
	public JarEditableResourceDescriptor() {
	}
	
	@Override
	public String getDisplayDescription() {
		return GHMessages.JarEditableResourceDescriptor_viewtheContent;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.JarEditableResourceDescriptor_jarFile;
	}

	@Override
	public String getDisplayTypeForTitle() {
		// The title text is the same as the display type.
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.JarEditableResourceDescriptor_jarFileNewText;
	}
	
	@Override
	public String getGroupName() {
		// No group name is supplied for this resource type.
		return null;
	}
	
	@Override
	public String getIconURL() {
		return JAR_ICON;
	}
}
