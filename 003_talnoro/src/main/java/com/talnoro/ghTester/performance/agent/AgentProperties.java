/*
 * Holds an agent's host, port and engine names, and writes them to or reads them from a Config
 * under fixed keys. The engine list is stored as one colon-joined string and split back on
 * restore. Equality and hashing use only host and port, so two instances that differ only in
 * engines are equal. copy() passes the same engine list object to the new instance, so both share
 * it.
 */
package com.talnoro.ghTester.performance.agent;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AgentProperties {

	public static final String DEFAULT_ENGINE_NAME = GHMessages.AgentProperties_defaultEngineName;

	public static final int AGENT_DEFAULT_PORT = 4476;

	private static final String HOST = "host";
	private static final String PORT = "port";
	private static final String ENGINES = "engines";

	private static final String ENGINE_SEPARATOR_CHARACTER = ":";

    private String             m_host;
	/**
	 * Starts as "4476"; restoreState also falls back to this value when the port key is missing.
	 */
	private String             m_port             = Integer.toString(AGENT_DEFAULT_PORT);
	private final String       m_jmxPort          = "-1";
	private List<String>       m_engines          = new ArrayList<String>();

	public String getHost() {
        return m_host;
    }

    public void setHost(String host) {
        m_host = host;
    }

	public String getPort() {
		return m_port;
	}

	public void setPort(String port) {
		this.m_port = port;
	}

	public List<String> getEngines() {
		return m_engines;
	}

	/**
	 * A null argument empties the current list in place, so m_engines is never null; a non-null
	 * list is stored by reference, not copied.
	 */
	public void setEngines(List<String> engines) {
		if (engines == null) {
			this.m_engines.clear();
			return;
		}

		this.m_engines = engines;
	}

	public void saveState(Config config) {
		config.set(HOST,  getHost());
		config.set(PORT,  getPort());

		// The engines key is written only for a non-empty list; restoreState then keeps whatever
		// list it already has.
		if (!m_engines.isEmpty()) {
			config.set(ENGINES, X_serialiseEngines());
		}
	}

	public void restoreState(Config config) {
		// A missing host key restores null.
		m_host = config.getString(HOST, null);
		m_port = config.getString(PORT, Integer.toString(AGENT_DEFAULT_PORT));

		String engineListField = config.getString(ENGINES, null);
		if (engineListField != null) {
			m_engines = X_deserialiseEngines(engineListField);
		}
	}


	/**
	 * Joins names with ":", e.g. [a, b] gives "a:b" and a single engine gives just its name.
	 */
	private String X_serialiseEngines() {
		StringBuilder engineList = new StringBuilder();
		for (Iterator<String> iter = m_engines.iterator(); iter.hasNext(); ) {
			engineList.append(iter.next());

			if (iter.hasNext()) {
				engineList.append(ENGINE_SEPARATOR_CHARACTER);
			}
		}

		return engineList.toString();
	}

	/**
	 * String.split drops trailing empty strings, so "a:b:" yields [a, b], while "" yields one
	 * empty name.
	 */
	private List<String> X_deserialiseEngines(String engineListField) {
		List<String> ret = new ArrayList<String>();
		for (String engine : engineListField.split(ENGINE_SEPARATOR_CHARACTER)) {
			ret.add(engine);
		}
		return ret;
	}

	@Override
	public String toString() {
		// Gives e.g. "null:4476" when no host has been set.
		return m_host + ":" + m_port;
	}

	/**
	 * Built from host and port only, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_host == null) ? 0 : m_host.hashCode());
		result = prime * result + ((m_port == null) ? 0 : m_port.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AgentProperties other = (AgentProperties) obj;
		if (m_host == null) {
			if (other.m_host != null)
				return false;
		} else if (!m_host.equals(other.m_host))
			return false;
		if (m_port == null) {
			if (other.m_port != null)
				return false;
		} else if (!m_port.equals(other.m_port))
			return false;
		return true;
	}

	public AgentProperties copy() {
		AgentProperties copy = new AgentProperties();
		copy.setHost(getHost());
		copy.setPort(getPort());
		copy.setEngines(getEngines());
		return copy;
	}
}
