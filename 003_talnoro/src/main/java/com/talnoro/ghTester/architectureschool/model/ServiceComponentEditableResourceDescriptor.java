/*
 * Supplies the fixed display metadata for the service component resource type. The type name,
 * description and new-item text are localized GHMessages values, and the group name and 16x16 icon
 * path are constants. No method changes any state.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class ServiceComponentEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	public static final String DISPLAY_TYPE = GHMessages.ServiceComponentEditableResourceDescriptor_serviceComponent;
	public static String ICON_PATH = "com/talnoro/ghTester/images/16x16_servicecomponent.png"; //$NON-NLS-1$

	@Override
	public String getDisplayDescription() {
		return GHMessages.ServiceComponentEditableResourceDescriptor_configureProperties;
	}

	@Override
	public String getDisplayType() {
		return DISPLAY_TYPE;
	}

	@Override
	public String getDisplayTypeForTitle() {
		// The title form reuses the display type, so the two always match.
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.ServiceComponentEditableResourceDescriptor_serviceComponentNewText;
	}

	@Override
	public String getGroupName() {
		return "General"; //$NON-NLS-1$
	}

	@Override
	public String getIconURL() {
		return ICON_PATH;
	}

}
