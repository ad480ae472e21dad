package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A stored procedure of a live database, with its parameters once they are resolved.
 */
public class StoredProcedure {

	private final String m_name;
	private ParameterList m_parameters = new ParameterList();

	public StoredProcedure(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public ParameterList getParameters() {
		return m_parameters;
	}

	/**
	 * Reads the parameters from the database the connection is open to.
	 */
	public void resolveParameters(Connection connection, StoredProcedureHelper helper, String url) throws SQLException {
		m_parameters = helper.getParameters(connection, m_name);
	}

	@Override
	public String toString() {
		return m_name;
	}
}
