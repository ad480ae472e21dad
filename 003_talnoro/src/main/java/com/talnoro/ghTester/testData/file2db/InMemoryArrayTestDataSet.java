/*
 * Serves a data set straight from a two-dimensional string array indexed by row, then column. The
 * size is the number of row arrays, and values come back uncopied from the array held.
 */
package com.talnoro.ghTester.testData.file2db;

import com.talnoro.ghTester.testData.AbstractRandomAccessTestDataSet;
import com.talnoro.ghTester.testData.TestDataProperties;

import java.util.List;

class InMemoryArrayTestDataSet extends AbstractRandomAccessTestDataSet {

	protected final String[][] rows;
	protected final List<String> columns;

	InMemoryArrayTestDataSet(TestDataProperties properties, List<String> columns, String[][] rows) {
		super(properties);
		this.rows = rows;
		this.columns = columns;
	}

	@Override
	public List<String> getColumns() {
		return this.columns;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return rows[row][column];
	}

	@Override
	public int getSize() {
		return rows.length;
	}

}
