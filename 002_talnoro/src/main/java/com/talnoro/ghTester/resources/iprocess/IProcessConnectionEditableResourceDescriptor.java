/*
 * Gives the display texts, group name and icon path of the iProcess connection resource type, with
 * the texts taken from message constants.
 */
package com.talnoro.ghTester.resources.iprocess;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.iprocess.nls.GHMessages;

/**
 * Display text, group and icon for the iProcess connection resource type.
 */
public class IProcessConnectionEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	@Override
	public String getDisplayDescription() {
		return GHMessages.IProcessConnectionEditableResourceDescriptor_configSettingToConnectIProcessServer;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.IProcessConnectionEditableResourceDescriptor_tibcoIProcessServer;
	}

	@Override
	public String getDisplayTypeForTitle() {
		// Titles use the same text as the type name.
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.IProcessConnectionEditableResourceDescriptor_tibcoIProcessServerNewText;
	}

	@Override
	public String getGroupName() {
		// Unlike the texts above, the group name is a literal.
		return "Transports";
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/iprocess.png";
	}
}
