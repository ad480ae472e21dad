/*
 * Runs a SELECT on a statement it owns, built from a processed query, a whole table or a prepared
 * statement whose values are set. The column labels, type names and precisions are read once from
 * the result's metadata, up front. Rows are then read one at a time: hasNext moves the cursor at
 * most once until getNext takes that row. Closing the source closes the statement, and with it the
 * result set.
 */
package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows a query reads from a database.
 */
public class JDBCRowSource implements RowSource {

	private final Statement m_statement;
	private final ResultSet m_resultSet;
	private final List<String> m_names = new ArrayList<String>();
	private final List<String> m_types = new ArrayList<String>();
	private final List<Integer> m_sizes = new ArrayList<Integer>();
	private Boolean m_hasNext;

	/**
	 * @param maxRows the most rows read, or 0 and below for all
	 */
	public JDBCRowSource(Connection connection, SQLProcessor.ProcessedQuery query, int maxRows) throws SQLException {
		this(connection, query.getSelectSQL(null), maxRows);
	}

	/**
	 * @param schema the schema of the table, instead of the query's own when not null
	 */
	public JDBCRowSource(Connection connection, SQLProcessor.ProcessedQuery query, String schema, int maxRows) throws SQLException {
		this(connection, query.getSelectSQL(schema), maxRows);
	}

	/**
	 * All the rows of the table, in the schema given or else the table's own.
	 */
	public JDBCRowSource(Connection connection, IdentifiedTable table, String schema, int maxRows) throws SQLException {
		// The schema argument wins over the table's own; with neither, the name stands alone, as
		// in SELECT * FROM ORDERS.
		this(connection, "SELECT * FROM " + (schema != null ? schema + "." : table.getSchema() != null ? table.getSchema() + "." : "") + table.getName(), maxRows);
	}

	private JDBCRowSource(Connection connection, String sql, int maxRows) throws SQLException {
		this(connection.createStatement(), sql, maxRows);
	}

	/**
	 * The rows of a prepared query whose values are set; closing the source closes the statement.
	 */
	public JDBCRowSource(PreparedStatement statement) throws SQLException {
		// The null SQL makes the shared constructor run the prepared statement's own query, and 0
		// leaves its row limit as it is.
		this(statement, null, 0);
	}

	private JDBCRowSource(Statement statement, String sql, int maxRows) throws SQLException {
		m_statement = statement;
		try {
			if (maxRows > 0) {
				m_statement.setMaxRows(maxRows);
			}
			m_resultSet = sql == null ? ((PreparedStatement) m_statement).executeQuery() : m_statement.executeQuery(sql);
			ResultSetMetaData md = m_resultSet.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				m_names.add(md.getColumnLabel(i));
				m_types.add(md.getColumnTypeName(i));
				m_sizes.add(md.getPrecision(i));
			}
		} catch (SQLException e) {
			// The statement is closed before rethrowing, since no source is made that could close
			// it later.
			m_statement.close();
			throw e;
		}
	}

	@Override
	public int getColumnCount() {
		return m_names.size();
	}

	@Override
	public Iterable<String> getColumnNames() {
		return m_names;
	}

	@Override
	public Iterable<String> getColumnJDBCDataTypeNames() {
		return m_types;
	}

	@Override
	public Iterable<Integer> getColumnJDBCDataTypeSizes() {
		return m_sizes;
	}

	@Override
	public boolean canSupplyColumnJDBCDataTypeNames() {
		return true;
	}

	@Override
	public boolean hasNext() {
		// m_hasNext caches the move of the cursor, so calling hasNext again skips no row; null
		// means the cursor has not moved since the last row was taken.
		if (m_hasNext == null) {
			try {
				m_hasNext = m_resultSet.next();
			} catch (SQLException e) {
				// The SQLException is wrapped unchecked because hasNext and getNext throw no
				// checked exceptions.
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return m_hasNext;
	}

	@Override
	public Iterable<Object> getNext() {
		if (!hasNext()) {
			throw new java.util.NoSuchElementException();
		}
		// Clearing the cache makes the next hasNext move past this row; the values are still read
		// from the current row.
		m_hasNext = null;
		List<Object> row = new ArrayList<Object>();
		try {
			for (int i = 1; i <= m_names.size(); i++) {
				row.add(m_resultSet.getObject(i));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return row;
	}

	@Override
	public void close() throws SQLException {
		m_statement.close();
	}
}
