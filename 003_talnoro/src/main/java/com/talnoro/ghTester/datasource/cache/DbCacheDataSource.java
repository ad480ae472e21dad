/*
 * Serves the rows of one database table through a random-access data source, reading them a window
 * at a time and keeping the latest window in memory. The constructor prepares a range query on the
 * table's row column once. getValueAt reuses that query whenever a requested row falls outside the
 * held window, and close releases the connection this object owns.
 */
package com.talnoro.ghTester.datasource.cache;

import com.talnoro.ghTester.datasource.AbstractRandomAccessDataSource;
import com.talnoro.ghTester.datasource.DataSourceProperties;
import com.greenhat.util.file2db.AbstractFile2DbBuilder;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DbCacheDataSource extends AbstractRandomAccessDataSource {

	private final Connection m_conn;
	private final String m_tableName;
	private final List<String> m_columns;

	private final int m_dataSize;
	private final String m_prepareSql;

	private CallableStatement m_preparedCall;
	
	public DbCacheDataSource(String tableName, List<String> columns,
			Connection conn, int dataSize, DataSourceProperties props) {
		super(props);

		m_tableName = tableName;
		m_columns = columns;
		m_conn = conn;
		m_dataSize = dataSize;
		
		String rowColumnName = AbstractFile2DbBuilder.getRowColumnName(null);
		// The table name is upper-cased and quoted, and the row column is bounded by the two
		// parameters that getValueAt sets.
		m_prepareSql = new StringBuilder("SELECT * FROM \"")
				.append(m_tableName.toUpperCase()).append(
						"\" WHERE \"" + rowColumnName + "\" BETWEEN ? AND ? ")
				.toString();
		
		try {
			m_preparedCall = m_conn.prepareCall(m_prepareSql);
		} catch (SQLException e) {
			Logger.getLogger(DbCacheDataSource.class.getName()).log(
					Level.SEVERE, "Could not prepare call: ", e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public int getSize() {
		return m_dataSize;
	}

	/** {@inheritDoc} */
	@Override
	public List<String> getColumns() {
		return m_columns;
	}

	/**
	 * -1 marks that no window has been loaded yet.
	 */
	private int cachedRowStartIndex = -1;
	                                
	/** Stores our n table rows cached into memory */
	private String[][] cachedRowData = new String[0][0];
	
	/**
	 * Window length in rows, read from a system property with 1000 as the default; parseInt throws
	 * if the property is not an integer.
	 */
	private final int cachedRowsSize = Integer.parseInt(System.getProperty(
			"com.talnoro.ghTester.testData.cachedRowsSize", "1000"));

	@Override
	public synchronized Object getValueAt(int row, int column) {
		
		// Serves from memory when row lies in [start, start + window). With a window of 1000
		// loaded at 2500, row 2999 is served here, while row 2499 or 3500 triggers a reload
		// starting at that row.
		if( cachedRowStartIndex != -1
				&& row >= cachedRowStartIndex 
				&& row <  cachedRowStartIndex + cachedRowsSize ) {
			
			return cachedRowData[row - cachedRowStartIndex][column];
		} 
	
		int startRow = row;
		int endRow = row + cachedRowsSize - 1;
		
		// The window is moved and reallocated before the query runs. If the query fails, the
		// SQLException is logged and the lookup below reads from a window of nulls.
		cachedRowStartIndex  = row;
		cachedRowData = new String[cachedRowsSize][m_columns
				.size()];
		
		try {
			m_preparedCall.setInt(1, startRow);
			m_preparedCall.setInt(2, endRow);
			
			boolean execute = m_preparedCall.execute();
			if( execute ) {
				ResultSet resultSet = m_preparedCall.getResultSet();
				
				int rowIndex = 0;
				while (resultSet.next()) {

					
					for (int i = 0; i < m_columns.size(); i++) {
						
						// Values are fetched by column name, and each result row fills the next
						// slot; slots past the end of the data stay null.
						cachedRowData[rowIndex][i] = resultSet.getString(m_columns.get(i));
					}
					
					rowIndex++;
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(DbCacheDataSource.class.getName()).log(
					Level.SEVERE,
					"Could not get value" + e.getMessage() + "\t"
							+ m_prepareSql + " for row " + row, e);
		}
		return cachedRowData[row - cachedRowStartIndex][column];
	}
	
	@Override
	public synchronized void close() {
		super.close();

		try {
			m_conn.close();
		} catch (SQLException e) {
			Logger.getLogger(DbCacheDataSource.class.getName()).log(
					Level.SEVERE, null, e);
		}
	}

}
