package com.talnoro.ghTester.datasource;

import java.io.Closeable;
import java.util.List;

public interface DataSource extends Closeable{


	/**
	 * List position is the column index that getColumnIndex and getColumnName map to and from in
	 * AbstractDataSource.
	 */
	public List<String> getColumns();

	/**
	 * Gets the column name that the given column index refers to.
	 *
	 *
	 * @throws ColumnNotFoundException if there is no column at the given index
	 * @see #getColumnCount
	 */
	public String getColumnName(int index) throws ColumnNotFoundException;

    /**
     * Gets the column index that the given column name refers to.
     *
     * @param columnName the column name we are using to search by.
     *
     * @throws ColumnNotFoundException if no column has the given name
     * @see #getColumnCount
     */
	public int getColumnIndex(String columnName) throws ColumnNotFoundException;

	/**
	 * Gets the number of columns in this DataSource.
	 */
	public int getColumnCount();

	/**
	 * Close the DataSource, allowing it to free any attached resources like file handles.
	 * Implementors can choose to ignore this method.
	 */
	@Override
    public void close();

	public DataSourceProperties getProperties();

}
