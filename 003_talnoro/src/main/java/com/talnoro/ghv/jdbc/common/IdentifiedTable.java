package com.talnoro.ghv.jdbc.common;

/**
 * A table (or sequence) named by a statement or found in a database: its name, the alias the
 * statement gives it and its schema, each possibly null.
 */
public class IdentifiedTable {

	private final String m_name;
	private final String m_alias;
	private final String m_schema;

	public IdentifiedTable(String name, String alias, String schema) {
		m_name = name;
		m_alias = alias;
		m_schema = schema;
	}

	public String getName() {
		return m_name;
	}

	public String getAlias() {
		return m_alias;
	}

	public String getSchema() {
		return m_schema;
	}

	@Override
	public String toString() {
		return m_schema == null ? m_name : m_schema + "." + m_name;
	}
}
