package com.talnoro.ghTester.datasource.util;

import com.talnoro.ghTester.datasource.DataSourceException;

/**
 * An interface used for receiving basic column and row level data source information.
 */
public interface SimpleDataSourceHandler {

	/**
	 * Receive all row information from the data source.
	 *
	 * @param rowNumber The index of the row.
	 * @param rowData An array of row values
	 * @throws DataSourceException
	 */
	public void rowData(int rowNumber, String[] rowData) throws DataSourceException;

	/**
	 * Receive all the column names from the data source.
	 *
	 * @param columnData
	 * @throws DataSourceException
	 */
	public void columns(String[] columnData) throws DataSourceException;

	/**
	 * Receive an approximation of the column count without any names for the
	 * columns.
	 *
	 * @param columnCount
	 * @throws DataSourceException
	 */
	public void unknownColumns(int columnCount) throws DataSourceException;
}
