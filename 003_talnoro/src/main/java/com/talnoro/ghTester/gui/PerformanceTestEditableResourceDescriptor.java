/*
 * Supplies the localized name, description and new-item text of the performance test type, its
 * icon, and the "General" group it is listed under. The title text is the same as the display
 * type.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

/**
 * Describes the performance test resource type to the user.
 */
public class PerformanceTestEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	public static final String ICON = "com/talnoro/ghTester/images/performancetest.png"; //$NON-NLS-1$

	@Override
	public String getDisplayDescription() {
		return GHMessages.PerformanceTestEditableResourceDescriptor_performanceTestDescription;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.PerformanceTestEditableResourceDescriptor_performanceTest;
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.PerformanceTestEditableResourceDescriptor_performanceTestNewText;
	}

	@Override
	public String getGroupName() {
		// The group name is a fixed string, unlike the other texts, which come from GHMessages.
		return "General"; //$NON-NLS-1$
	}

	@Override
	public String getIconURL() {
		return ICON;
	}
}
