/*
 * Keeps one definition's configuration and display name, and lazily creates its transports through
 * the manager's template of the definition's type, one per instance number. new_Transport caches
 * each transport by instance, update pushes a new configuration and name into every cached
 * transport, and getTransports returns a snapshot. These three methods synchronize on the
 * definition, so creation and update never interleave.
 */
package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;

/**
 * A transport definition whose transports its manager's template creates from the configuration.
 * Each instance number has one transport, created on first use.
 */
public class DefaultTransportDefinition implements TransportDefinition {

	/** The ID of the environment whose transports are being created on this thread, while a manager sets it. */
	public static final ThreadLocal<Supplier<String>> ENVIRONMENT_CONTEXT = new ThreadLocal<>();

	private final TransportManager m_manager;
	private final String m_id;
	private final String m_templateType;
	/**
	 * Not final because update replaces it, and transports created after an update are built from
	 * the new configuration.
	 */
	private Config m_config;
	private String m_displayName;
	/**
	 * Insertion-ordered, so getTransports lists transports in the order first requested; no method
	 * here removes an entry.
	 */
	private final Map<Integer, Transport> m_transports = new LinkedHashMap<>();

	public DefaultTransportDefinition(final TransportManager manager, final String id, final String templateType, final Config config,
			final String displayName) {
		m_manager = manager;
		m_id = id;
		m_templateType = templateType;
		m_config = config;
		m_displayName = displayName;
	}

	@Override
	public String getTemplateType() {
		return m_templateType;
	}

	@Override
	public String getDisplayName() {
		return m_displayName;
	}

	@Override
	public Config saveState() {
		return m_config;
	}

	@Override
	public synchronized void update(final Config config, final String displayName) throws TransportManagerException {
		m_config = config;
		m_displayName = displayName;
		// Stops at the first transport whose restore throws. Transports before it then hold the
		// new configuration, later ones the old, while m_config and m_displayName already have the
		// new values.
		for (final Transport transport : m_transports.values()) {
			transport.setDisplayName(displayName);
			try {
				transport.restoreState(config);
			} catch (final ConfigException e) {
				throw new TransportManagerException(e.getMessage(), e);
			}
		}
	}

	@Override
	public synchronized Transport new_Transport(final Integer instance) throws TransportManagerException {
		Transport transport = m_transports.get(instance);
		if (transport == null) {
			final TransportTemplate template = m_manager.getTemplate(m_templateType);
			if (template == null) {
				throw new TransportManagerException("No transport template is called " + m_templateType);
			}
			try {
				transport = template.create(m_config);
			} catch (final Exception e) {
				// Keeps the cause's message when it has one, else reports the definition's ID, so
				// the exception message is never null.
				throw new TransportManagerException(e.getMessage() == null ? "Unable to create the transport " + m_id : e.getMessage(), e);
			}
			transport.setID(m_id);
			transport.setType(m_templateType);
			transport.setDisplayName(m_displayName);
			// Only transports that route through proxies receive the manager's source.
			if (transport instanceof ExternalProxyUser) {
				((ExternalProxyUser) transport).setExternalProxySource(m_manager.getExternalProxySource());
			}
			// Cached only after full setup, so a failed creation leaves no entry and the next call
			// for that instance tries again.
			m_transports.put(instance, transport);
		}
		return transport;
	}

	@Override
	public synchronized Collection<Transport> getTransports() {
		return new ArrayList<>(m_transports.values());
	}

	@Override
	public String toString() {
		return m_id + " (" + m_templateType + ")";
	}
}
