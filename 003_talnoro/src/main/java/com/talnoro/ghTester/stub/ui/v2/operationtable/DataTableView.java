package com.talnoro.ghTester.stub.ui.v2.operationtable;

/**
 * Defines table columns for the data associated with each resource in a
 * {@link ResourceTableModel}.
 *
 */
public interface DataTableView<T> {
	int getColumnCount();
	String getColumnName(int column);
	/**
	 * Column indices start at zero here; the table model shifts them past its own resource column.
	 */
	Object getColumnData(int column, T t);
}
