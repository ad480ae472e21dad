package com.talnoro.ghTester.resources.iprocess;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

/**
 * Places an iProcess connection in the network model on the host of its server.
 */
public class IProcessConnectionPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

	@Override
	public String getHost(final EditableResource editableResource) {
		if (editableResource instanceof IProcessConnectionDefinition) {
			return ((IProcessConnectionDefinition) editableResource).getProperties().getHost();
		}
		return null;
	}
}
