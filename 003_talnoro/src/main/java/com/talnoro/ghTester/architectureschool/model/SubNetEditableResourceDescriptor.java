/*
 * Supplies the fixed display metadata for the subnet resource type. The type name, description and
 * new-item text are localized GHMessages values, and the "General" group and 16x16 icon path are
 * constants. The title form reuses the display type.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class SubNetEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	public static final String DISPLAY_TYPE = GHMessages.SubNetEditableResourceDescriptor_subnet;
	private static String ICON_PATH = "com/talnoro/ghTester/images/16x16_subnet.png";	 //$NON-NLS-1$

	@Override
	public String getDisplayDescription() {
		return GHMessages.SubNetEditableResourceDescriptor_aSubnet;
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
		return GHMessages.SubNetEditableResourceDescriptor_subnetNewText;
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
