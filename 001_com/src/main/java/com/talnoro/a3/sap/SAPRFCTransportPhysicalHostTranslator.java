/*
 * Finds the host of an SAP RFC resource by writing its transport state into a fresh XML config and
 * reading the Host entry back.
 */
package com.talnoro.a3.sap;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class SAPRFCTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {
	@Override
	public String getHost(EditableResource editableResource) {
		Config config = new SimpleXMLConfig();
		((TransportDefinition)editableResource).saveTransportState(config);
		return config.getString("Host");
	}
	
}
