/*
 * Describes the host machine resource type to the resource framework. It supplies localized
 * description, type and new-item texts, the "General" group and the host icon path. The title form
 * reuses getDisplayType, so a title always shows the same text as the plain type name.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class HostMachineEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	private static String ICON_PATH = "com/talnoro/ghTester/images/16x16_host.png"; //$NON-NLS-1$
	
	
	
	@Override
	public String getDisplayDescription() {
		return GHMessages.HostMachineEditableResourceDescriptor_aHostName;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.HostMachineEditableResourceDescriptor_host;
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.HostMachineEditableResourceDescriptor_hostNewText;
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
