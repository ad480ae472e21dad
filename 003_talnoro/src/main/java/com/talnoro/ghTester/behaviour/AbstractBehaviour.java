/*
 * Holds the type identifier, description and named configuration parameters that behaviour
 * templates and behaviour instances share. Subclasses supply the name and decide whether the
 * description may be changed.
 */
package com.talnoro.ghTester.behaviour;

import java.util.Collections;
import java.util.Map;

public abstract class AbstractBehaviour {

	final String m_type;
	String m_description;
	private final Map<String, ConfigurationParameter> m_configurationParameters;

	AbstractBehaviour(String type, String description, Map<String, ConfigurationParameter> configurationParameters) {
		m_type = type;
		m_description = description;
		m_configurationParameters = configurationParameters;
	}

	public String getType() {
		return m_type;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		// The base class rejects edits to the description; Behaviour overrides this to allow them.
		throw new UnsupportedOperationException();
	}

	public abstract String getName();

	public Map<String, ConfigurationParameter> getConfigurationParameters() {
		// Returns a read-only view, or an empty map when none was given, so callers can iterate
		// without a null check.
		return m_configurationParameters != null ? Collections.unmodifiableMap(m_configurationParameters) : Collections.emptyMap();
	}

}
