/*
 * Returns the host of an editable resource by casting it to AgentDefinition and reading its
 * properties; any other resource type throws ClassCastException.
 */
package com.talnoro.ghTester.performance.agent;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class AgentPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

	@Override
	public String getHost(EditableResource editableResource) {
		AgentDefinition agentDefn = (AgentDefinition)editableResource;
		return agentDefn.getProperties().getHost();
	}

}
