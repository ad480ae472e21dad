/*
 * Keeps only the ids of subsources and counters, each in definition order, and rejects duplicates.
 * Names, descriptions, types, sizes, counter kinds and units are accepted but not stored. The
 * constructor defines the first subsource, as the schema factory's signature expects.
 */
package com.talnoro.ghviewer.api.impl;

import com.talnoro.ghviewer.api.DatasourceSchemaException;
import com.talnoro.ghviewer.api.IDatasourceSchema;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The subsources of a schema, each with the ids of its counters.
 */
public class DatasourceSchema implements IDatasourceSchema {

	/**
	 * Keys are subsource ids, and a subsource without counters maps to an empty set, never to
	 * null.
	 */
	private final Map<String, Set<String>> m_counters = new LinkedHashMap<String, Set<String>>();

	public DatasourceSchema(String subsourceId, String name, String description) throws DatasourceSchemaException {
		addSubSource(subsourceId, name, description);
	}

	@Override
	public void addSubSource(String id, String name, String description) throws DatasourceSchemaException {
		if (m_counters.containsKey(id)) {
			throw new DatasourceSchemaException("Subsource " + id + " is already defined");
		}
		m_counters.put(id, new LinkedHashSet<String>());
	}

	@Override
	public void addCounter(String subsourceId, String id, String name, String description, int type, int size, int counterType) throws DatasourceSchemaException {
		addCounter(subsourceId, id, name, description, type, size, counterType, null);
	}

	@Override
	public void addCounter(String subsourceId, String id, String name, String description, int type, int size, int counterType, String unit) throws DatasourceSchemaException {
		Set<String> counters = m_counters.get(subsourceId);
		if (counters == null) {
			throw new DatasourceSchemaException("No subsource " + subsourceId);
		}
		// Set.add returns false on a duplicate, so defining counter x twice in subsource s fails
		// the second time and leaves the set unchanged.
		if (!counters.add(id)) {
			throw new DatasourceSchemaException("Counter " + id + " is already defined in " + subsourceId);
		}
	}

	@Override
	public boolean hasCounter(String subsourceId, String counterId) {
		Set<String> counters = m_counters.get(subsourceId);
		// An unknown subsource gives false rather than an error.
		return counters != null && counters.contains(counterId);
	}

	public boolean hasSubsource(String subsourceId) {
		return m_counters.containsKey(subsourceId);
	}
}
