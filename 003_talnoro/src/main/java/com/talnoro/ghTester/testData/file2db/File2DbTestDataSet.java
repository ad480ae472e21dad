/*
 * Gives row-and-column access to a database table by reading it in blocks of consecutive row
 * numbers and keeping one block at a time in memory as strings. The constructor builds and
 * prepares a single range query on the row-number column. getValueAt answers from the cached block
 * or reruns that query for a new block starting at the requested row. Size and column names are
 * the values passed in, not read from the table, and close releases the connection.
 */
package com.talnoro.ghTester.testData.file2db;

import com.talnoro.ghTester.testData.AbstractRandomAccessTestDataSet;
import com.talnoro.ghTester.testData.TestDataProperties;
import com.greenhat.util.file2db.AbstractFile2DbBuilder;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A random access wrapper for a {@link ResultSet}, reading rows from a
 * database table in cached blocks.
 */
public class File2DbTestDataSet extends AbstractRandomAccessTestDataSet {

	private final Connection m_conn;
	private final String m_tableName;
	private final List<String> m_columns;
	private final int m_dataSize;
	private final String m_prepareSql;
	/**
	 * Block size comes from a system property and defaults to 1000; a non-numeric value makes
	 * construction fail with NumberFormatException.
	 */
	private final int cachedRowsSize = Integer.parseInt(System.getProperty("com.talnoro.ghTester.testData.cachedRowsSize", "1000"));

	private CallableStatement m_preparedCall;

	/**
	 * -1 marks that no block has been loaded yet, so the first call always queries.
	 */
	private int cachedRowStartIndex = -1;
	private String[][] cachedRowData = new String[0][0];

	public File2DbTestDataSet(final String tableName, final List<String> columns, final Connection conn, final int dataSize, final TestDataProperties systemProps) {
		super(systemProps);
		m_tableName = tableName;
		m_columns = columns;
		m_conn = conn;
		m_dataSize = dataSize;

		final String rawColName = AbstractFile2DbBuilder.getRowColumnName(null);
		// The table name is upper-cased and quoted, and the two placeholders take the first and
		// last row number of a block; BETWEEN includes both ends.
		m_prepareSql = new StringBuilder()
				.append("SELECT * FROM \"")
				.append(m_tableName.toUpperCase())
				.append("\" WHERE \"")
				.append(rawColName)
				.append("\" BETWEEN")
				.append(" ? AND ? ")
				.toString();

		try {
			m_preparedCall = m_conn.prepareCall(m_prepareSql);
		} catch (final SQLException e) {
			// A prepare failure is only logged, so construction still completes.
			Logger.getLogger(File2DbTestDataSet.class.getName()).log(Level.SEVERE, "Could not prepare call: ", e);
		}
	}

	@Override
	public int getSize() {
		return m_dataSize;
	}

	@Override
	public List<String> getColumns() {
		return m_columns;
	}

	@Override
	public synchronized Object getValueAt(final int row, final int column) {
			// Example: with block size 1000 and a block starting at 2000, rows 2000 to 2999 are
			// served from the cache.
			if ((cachedRowStartIndex != -1) && row >=cachedRowStartIndex && row < cachedRowStartIndex+cachedRowsSize) {
					// great, row is in the cache
				return cachedRowData[row-cachedRowStartIndex][column];
			} 
				// beyond the bound of current cache, so query for appropriate rows  
			final int startRow = row;
			// Example: a request for row 2500 loads rows 2500 to 3499.
			final int endRow = row + cachedRowsSize - 1;
			
			// The new block is installed before the query runs, so if it fails the block holds
			// only nulls and later reads in that range return null without querying again.
			cachedRowStartIndex = row;
			cachedRowData = new String[cachedRowsSize][m_columns.size()];
			try {
				m_preparedCall.setInt(1, startRow);
				m_preparedCall.setInt(2, endRow);

				final boolean execute = m_preparedCall.execute();

				if (execute) {
					final ResultSet resultSet = m_preparedCall.getResultSet();
					int rowIndex = 0;
					// Each result row goes to the next array index, so index i stands for row
					// startRow + i; slots past the last returned row stay null.
					while (resultSet.next()) {
						for (int i = 0; i < m_columns.size(); i++) {
							cachedRowData[rowIndex][i] = resultSet.getString(m_columns.get(i));
						}
						rowIndex++;
					}
				}
			} catch (final SQLException e) {
				Logger.getLogger(File2DbTestDataSet.class.getName()).log(
						Level.SEVERE,
						new StringBuilder()
								.append("Could not get value").append(e.getMessage()).append("\t")
								.append(m_prepareSql).append(" for row ").append(row).toString(), e);
			}

		// After a reload the requested row sits at index 0, because the block starts at it.
		return cachedRowData[row-cachedRowStartIndex][column];

	}

	@Override
	public synchronized void close() {
		super.close();

		try {
			m_conn.close();
		} catch (final SQLException e) {
			Logger.getLogger(File2DbTestDataSet.class.getName()).log(Level.SEVERE, null, e);
		}
	}
}
