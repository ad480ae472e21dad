package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;

/**
 * How to create a transport: its template and configuration.
 */
public interface TransportDefinition {

	String getTemplateType();

	String getDisplayName();

	/** @return the configuration the transports are created with */
	Config saveState();

	/** Takes a new configuration and name; the transports already created take them too. */
	void update(Config config, String displayName) throws TransportManagerException;

	/**
	 * @param instance the instance number, or null for the shared one
	 * @return the transport of that instance, created on first use
	 */
	Transport new_Transport(Integer instance) throws TransportManagerException;

	/** @return the transports created so far */
	java.util.Collection<Transport> getTransports();
}
