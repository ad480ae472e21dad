/*
 * Maps a value of type T to table columns, indexed from 0 without the leading resource column that
 * ResourceTableModel adds.
 */
package com.talnoro.ghTester.stub.ui.operationtable;

public interface DataTableView<T> {

	int getColumnCount();

	Object getColumnData(int col, T data);

	String getColumnName(int columnIndex);

}
