/*
 * Serves a data set from a two-dimensional string array indexed [row][column], with the size taken
 * as the number of rows; the array and the column list are stored as given, without copying.
 */
package com.talnoro.ghTester.datasource.cache;

import com.talnoro.ghTester.datasource.AbstractRandomAccessDataSource;
import com.talnoro.ghTester.datasource.DataSourceProperties;

import java.util.List;

class InMemoryArrayDataSource extends AbstractRandomAccessDataSource {
	
	protected final String[][] rows;
	protected final List<String> columns;

	InMemoryArrayDataSource(DataSourceProperties parentProp, List<String> columns, String[][] rows) {
	    super(parentProp);
	    this.rows = rows;
	    this.columns = columns;
	}

	@Override
	public List<String> getColumns() {
		return columns;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// An index outside the array throws ArrayIndexOutOfBoundsException.
		return rows[row][column];
	}

	@Override
	public int getSize() {
	    return rows.length;
	}
    }
