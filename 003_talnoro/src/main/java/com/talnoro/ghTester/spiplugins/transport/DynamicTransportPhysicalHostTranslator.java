/*
 * Finds the host of an editable transport resource: it saves the resource's transport state into a
 * new XML config, turns that config into properties, and asks the SPI transport to read the host
 * from them.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;
import com.ibm.rational.rit.spi.transport.SpiTransport;

public class DynamicTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator
{
	private final SpiTransport transportImpl;

	public DynamicTransportPhysicalHostTranslator(SpiTransport transportImpl)
	{
		this.transportImpl = transportImpl;
	}

	@Override
	public String getHost(EditableResource editableResource)
	{
		Config config = new SimpleXMLConfig();
		((TransportDefinition)editableResource).saveTransportState(config);

		return this.transportImpl.getHostFromConfig(ConfigToProperties.create(config));
	}

}
