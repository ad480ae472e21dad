package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

/**
 * Type descriptor for physical grouping resources. It supplies only the display texts and the icon
 * path.
 */
public class PhysicalGroupingEditableResourceDescriptors implements EditableResourceTypeDescriptor {

	private static String ICON_PATH = "com/talnoro/ghTester/images/newfolder.gif";

	@Override
	public String getDisplayDescription() {
		return GHMessages.PhysicalGroupingEditableResourceDescriptors_collectionOfPhysicalItems;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.PhysicalGroupingEditableResourceDescriptors_physicalGrouping;
	}

	@Override
	public String getDisplayTypeForTitle() {
		// Titles use the same text as the display type.
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.PhysicalGroupingEditableResourceDescriptors_physicalGroupingNewText;
	}

	@Override
	public String getGroupName() {
		// This type gives no group name.
		return null;
	}

	@Override
	public String getIconURL() {
		return ICON_PATH;
	}
}
