package com.talnoro.ghv.jdbc.common;

/**
 * The stored procedure a call statement calls.
 */
public class CalledProcedure {

	private final String m_name;
	private final String m_schema;

	public CalledProcedure(String name, String schema) {
		m_name = name;
		m_schema = schema;
	}

	public String getName() {
		return m_name;
	}

	public String getSchema() {
		return m_schema;
	}
}
