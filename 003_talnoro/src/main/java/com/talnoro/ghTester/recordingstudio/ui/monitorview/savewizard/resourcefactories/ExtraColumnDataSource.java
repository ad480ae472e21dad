/*
 * Wraps a random access data source and presents one extra column at a chosen index, whose value a
 * subclass computes from another column of the same row; all other columns and the row count come
 * from the wrapped source.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.datasource.AbstractRandomAccessDataSource;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;

import java.util.ArrayList;
import java.util.List;

abstract class ExtraColumnDataSource extends AbstractRandomAccessDataSource {
	private final RandomAccessDataSource delegate;
	private final List<String> columns;
	private final int valueAt;
	private final int insertAt;

	ExtraColumnDataSource(RandomAccessDataSource delegate, int valueAt, int insertAt, String name) {
		super(delegate.getProperties());
		this.delegate = delegate;
		this.valueAt = valueAt;
		this.insertAt = insertAt;
		this.columns = new ArrayList<String>(delegate.getColumns());
		// Inserting the new name moves each later column name up by one index.
		this.columns.add(insertAt, name);
	}

	@Override
	public List<String> getColumns() {
		return this.columns;
	}

	@Override
	public int getSize() {
		return this.delegate.getSize();
	}

	@Override
	public Object getValueAt(int row, int col) {
		// With insertAt 1 and three source columns, view column 0 maps to source column 0, column
		// 1 is computed, and columns 2 and 3 map to source columns 1 and 2.
		if (col > insertAt) {
			return this.delegate.getValueAt(row, col-1);
		}
		else if (col < insertAt) {
			return this.delegate.getValueAt(row, col);
		}
		else {
			// valueAt indexes the wrapped source, not this view.
			return getValueFor(this.delegate.getValueAt(row, valueAt));
		}
	}

	protected abstract Object getValueFor(Object value);
}
