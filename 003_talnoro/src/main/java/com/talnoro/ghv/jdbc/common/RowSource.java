package com.talnoro.ghv.jdbc.common;

import java.util.Collections;

/**
 * Rows of a table, one after the other, with the names and JDBC types of their columns.
 */
public interface RowSource {

	int getColumnCount();

	Iterable<String> getColumnNames();

	/**
	 * @return the JDBC type name of each column, or null when the source cannot tell them
	 */
	Iterable<String> getColumnJDBCDataTypeNames();

	boolean canSupplyColumnJDBCDataTypeNames();

	/**
	 * @return the size of each column; 0 where the source does not know it
	 */
	default Iterable<Integer> getColumnJDBCDataTypeSizes() {
		return Collections.nCopies(getColumnCount(), 0);
	}

	boolean hasNext();

	/**
	 * @return the values of the next row, one a column
	 */
	Iterable<Object> getNext();

	void close() throws Exception;
}
