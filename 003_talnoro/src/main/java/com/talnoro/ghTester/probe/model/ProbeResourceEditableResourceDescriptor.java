/*
 * Describes the probe resource type to the editable-resource framework: display name and
 * description from GHMessages, new-item text, the "General" group and an icon path.
 */
package com.talnoro.ghTester.probe.model;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class ProbeResourceEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	/**
	 * Public so the same path can be used outside the descriptor; getIconURL returns it unchanged.
	 */
	public static final String ICON_URL= "com/talnoro/ghTester/images/execute.png";
	private static final String DISPLAY_TYPE= GHMessages.ProbeResourceEditableResourceDescriptor_probe;

	@Override
	public String getDisplayDescription() {
		return GHMessages.ProbeResourceEditableResourceDescriptor_configureSettingOfAProbe;
	}

	@Override
	public String getDisplayType() {
		return DISPLAY_TYPE;
	}

	@Override
	public String getDisplayTypeForTitle() {
		// Titles use the same text as the display type.
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.ProbeResourceEditableResourceDescriptor_probeNewText;
	}

	@Override
	public String getGroupName() {
		return "General";
	}

	@Override
	public String getIconURL() {
		return ICON_URL;
	}
}
