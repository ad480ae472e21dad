/*
 * Maps definition IDs to transport definitions in insertion order and reaches transports through
 * them. Every access to the map is synchronized on the manager. getTransport and update look the
 * definition up under that lock but call it after releasing it, so the definition's own locking
 * governs transport creation and update.
 */
package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;

/**
 * Transport definitions kept in memory, in the order they were added.
 */
public class DefaultTransportDefinitionManager implements TransportDefinitionManager {

	private final Map<String, TransportDefinition> m_definitions = new LinkedHashMap<>();

	@Override
	public synchronized boolean definitionExists(final String id) {
		return m_definitions.containsKey(id);
	}

	@Override
	public synchronized TransportDefinition getDefinition(final String id) {
		return m_definitions.get(id);
	}

	@Override
	public synchronized void addDefinition(final String id, final TransportDefinition definition) {
		// Adding an ID that is already present replaces its definition but keeps its original
		// position in the order.
		m_definitions.put(id, definition);
	}

	@Override
	public synchronized TransportDefinition removeDefinition(final String id) {
		return m_definitions.remove(id);
	}

	@Override
	public synchronized void removeAllDefinitions() {
		m_definitions.clear();
	}

	@Override
	public synchronized Collection<String> getDefinitionIDs() {
		// A copy, so callers can iterate while definitions are added or removed.
		return new ArrayList<>(m_definitions.keySet());
	}

	@Override
	public Transport getTransport(final String id, final Integer instance) throws TransportManagerException {
		final TransportDefinition definition = getDefinition(id);
		if (definition == null) {
			// An unknown ID is an error here, whereas update ignores an unknown ID.
			throw new TransportManagerException("No transport is defined with the ID " + id);
		}
		return definition.new_Transport(instance);
	}

	@Override
	public synchronized void getAllTransports(final List<Transport> transports) {
		for (final TransportDefinition definition : m_definitions.values()) {
			// Appends to the caller's list without clearing it; transports come in definition
			// order, then instance order.
			transports.addAll(definition.getTransports());
		}
	}

	@Override
	public void update(final String id, final Config config, final String displayName) throws TransportManagerException {
		final TransportDefinition definition = getDefinition(id);
		if (definition != null) {
			definition.update(config, displayName);
		}
	}

	@Override
	public synchronized void updateAllTransports() {
		for (final TransportDefinition definition : m_definitions.values()) {
			for (final Transport transport : definition.getTransports()) {
				// Reinitialises only transports already created; definitions with no transport yet
				// are untouched.
				transport.reinitialise();
			}
		}
	}

	@Override
	public synchronized String toString() {
		return m_definitions.values().toString();
	}
}
