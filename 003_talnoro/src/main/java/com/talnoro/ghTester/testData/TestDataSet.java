package com.talnoro.ghTester.testData;

import java.io.Closeable;
import java.util.List;

/**
 * Represents a recordset of data used with a test. It is column based,
 * providing access to the column names. The records are traversed using a
 * Cursor.
 *
 */


public interface TestDataSet extends Closeable {
	/**
	 * Get the list of column names
	 *
	 * @return	a list of String objects
	 */
	List<String> getColumns();

	/**
	 * Returns the name of the specified column index.
	 *
	 * @param columnIndex
	 * 		The index of the column of interest.
	 *
	 * @return
	 * 		The name of the column.
	 *
	 * @throws ColumnNotFoundException
	 * 		Thrown if the specified column index is invalid.
	 */
	String getColumnName(int columnIndex) throws ColumnNotFoundException;

    /**
	 * Returns the index of the specified column name.
	 *
	 * @param columnName
	 * 		The name of the column of interest.
	 *
	 * @return
	 * 		The column index of the named column.
	 *
	 * @throws ColumnNotFoundException
	 * 		Thrown if the specified column name is invalid.
	 */
	int getColumnIndex(String columnName) throws ColumnNotFoundException;

	/**
	 * Get the number of columns
	 *
	 * @return	An int representing the number of columns in the test data.
	 */
	int getColumnCount();

	/**
	 * Closes off the test data set. Once a test data set has been closed, then any further access to
	 * that test data set, may or may not cause an exception to be thrown.
	 */
	@Override
	void close();

	/**
	 * @return the processing options used to ingest this test data set.
	 */
	TestDataProperties getTestDataProperties();

}
