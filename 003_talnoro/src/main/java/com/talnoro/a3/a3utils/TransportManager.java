package com.talnoro.a3.a3utils;

import java.util.Collection;
import java.util.Map;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.management.Manager;

/**
 * The transports of a project by ID, created from their templates and configurations.
 */
public interface TransportManager extends Manager<Transport> {

	Transport getInstance(String id) throws TransportManagerException;

	Transport addInstance(String id, Transport instance);

	/**
	 * Defines the transport, if it is not defined yet, and creates an instance of it.
	 *
	 * @param instance the instance number, or null for the shared one
	 */
	Transport addTransport(String id, String templateType, Config config, String name, Integer instance) throws TransportManagerException;

	Transport addTransport(String id, String templateType, Config config, String name) throws TransportManagerException;

	Transport removeInstance(String id) throws TransportManagerException;

	/** @return the transports created so far */
	Collection<Transport> getInstances();

	void update(String id, Config config, String name) throws TransportManagerException;

	/** Makes each transport take its configuration again. */
	void updateAll();

	void clear();

	String getTemplateType(String id) throws TransportManagerException;

	TransportTemplate getTemplate(String templateName);

	/** @return the templates that no editable resource type stands for, by name */
	Map<String, TransportTemplate> getNonEditableResourceTypeTransportTemplates();

	ExternalProxySource getExternalProxySource();

	void addTransportListener(TransportManagerListener listener);

	void removeTransportListener(TransportManagerListener listener);
}
