package com.talnoro.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Runs one query on a connection of a data source: subclasses set its parameters in
 * {@link #prepare(PreparedStatement)} and read its results in {@link #execute(ResultSet)}. The
 * connection, statement and result set are closed afterwards.
 *
 * @param <T> what is read from the results
 */
public abstract class QueryStatementExecutor<T> {

	private final DataSource m_dataSource;
	private final String m_sql;

	protected QueryStatementExecutor(DataSource dataSource, String sql) {
		m_dataSource = dataSource;
		m_sql = sql;
	}

	/**
	 * Sets the parameters of the statement; by default there are none.
	 */
	protected void prepare(PreparedStatement stmt) throws SQLException {
	}

	/**
	 * Reads the results of the query.
	 */
	protected abstract T execute(ResultSet rs) throws SQLException;

	public T execute() throws SQLException {
		try (Connection connection = m_dataSource.getConnection();
				PreparedStatement stmt = connection.prepareStatement(m_sql)) {
			prepare(stmt);
			try (ResultSet rs = stmt.executeQuery()) {
				return execute(rs);
			}
		}
	}
}
