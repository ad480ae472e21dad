/*
 * Supplies the fixed texts and icon that present the agent resource type in the UI, all taken from
 * message constants or literals.
 */
package com.talnoro.ghTester.performance.agent;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public final class AgentEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	@Override
	public String getDisplayDescription() {
		return GHMessages.AgentEditableResourceDescriptor_configureSetting;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.AgentEditableResourceDescriptor_agent;
	}

	@Override
	public String getDisplayTypeForTitle() {
		// The title uses the same text as the display type.
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.AgentEditableResourceDescriptor_newAgent;
	}

	@Override
	public String getGroupName() {
		// Literal group name, not taken from the message bundle.
		return "General";
	}

	
	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/16x16_agent.png";
	}
	
}
