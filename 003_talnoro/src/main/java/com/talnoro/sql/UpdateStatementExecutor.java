package com.talnoro.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Runs one update (INSERT, UPDATE, DELETE) on a connection of a data source: subclasses set its
 * parameters in {@link #prepare(PreparedStatement)}. The connection and statement are closed
 * afterwards.
 */
public class UpdateStatementExecutor {

	private final DataSource m_dataSource;
	private final String m_sql;

	public UpdateStatementExecutor(DataSource dataSource, String sql) {
		m_dataSource = dataSource;
		m_sql = sql;
	}

	/**
	 * Sets the parameters of the statement; by default there are none.
	 */
	protected void prepare(PreparedStatement stmt) throws SQLException {
	}

	/**
	 * Runs the prepared statement.
	 *
	 * @return the number of rows changed
	 */
	protected Integer execute(PreparedStatement stmt) throws SQLException {
		return stmt.executeUpdate();
	}

	/**
	 * @return the number of rows changed
	 */
	public Integer execute() throws SQLException {
		try (Connection connection = m_dataSource.getConnection();
				PreparedStatement stmt = connection.prepareStatement(m_sql)) {
			prepare(stmt);
			return execute(stmt);
		}
	}
}
