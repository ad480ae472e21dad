package com.talnoro.ghTester.datasource;

import java.util.RandomAccess;

/**
 * Represents a data structure that can return any row from the data source.
 */
public interface RandomAccessDataSource extends DataSource, RandomAccess {

    /**
     * @return The number of rows in the data source.
     */
    int getSize();

    /**
     * Returns a value at a particular row / column. <br />
     * @param rowIndex The 0-based index of which row to get the value from.
     * @param columnIndex The 0-based column index.
     * @return The value.
     */
    Object getValueAt( int rowIndex, int columnIndex );

    /**
     * Returns an adapter of the given type, or null if none is available.
     */
    @Deprecated
	<T> T getAdapter(Class<T> theClass);

}
