package com.talnoro.a3.a3utils;

import java.util.Collection;
import java.util.List;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;

/**
 * The transport definitions of one context (the project's default, or one environment's) by ID.
 */
public interface TransportDefinitionManager {

	boolean definitionExists(String id);

	TransportDefinition getDefinition(String id);

	void addDefinition(String id, TransportDefinition definition);

	/** @return the definition removed, or null */
	TransportDefinition removeDefinition(String id);

	void removeAllDefinitions();

	Collection<String> getDefinitionIDs();

	/** @return the transport of the definition and instance number, created on first use */
	Transport getTransport(String id, Integer instance) throws TransportManagerException;

	/** Adds the transports created so far to the list. */
	void getAllTransports(List<Transport> transports);

	void update(String id, Config config, String displayName) throws TransportManagerException;

	/** Makes each transport created so far take its configuration again. */
	void updateAllTransports();
}
