/*
 * Supplies the display texts, group name and icon path that describe the tag transport as an
 * editable resource type. Every value is a constant or a message string.
 */
package com.talnoro.ghTester.tagTransport;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class TagTransportEditableResourceDescriptor implements
		EditableResourceTypeDescriptor {

	public final static String DISPLAY_TYPE = GHMessages.TagTransportEditableResourceDescriptor_displayType;
	
	/**
	 * TagTransportTemplate.getIconURL returns this same relative resource path, so both show one
	 * icon.
	 */
	public static String ICON_PATH = "com/talnoro/a3/a3GUI/tags/images/tags.gif";
	
	@Override
	public String getDisplayDescription() {
		return GHMessages.TagTransportEditableResourceDescriptor_displayDescription;
	}
	
	@Override
	public String getDisplayType() {
		return DISPLAY_TYPE;
	}

	@Override
	public String getDisplayTypeForTitle() {
		// The title uses the same text as the display type.
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.TagTransportEditableResourceDescriptor_displayTypeNewText;
	}
	
	@Override
	public String getGroupName() {
		return "Transports";
	}

	@Override
	public String getIconURL() {
		return ICON_PATH;
	}

}
