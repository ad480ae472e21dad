/*
 * Callbacks that SQLSelectDataModel fires after changing its columns, rows or cells, passing
 * zero-based indexes.
 */
package com.talnoro.ghTester.resources.sql;

public interface SQLSelectDataModelListener {
	public void modelStructureChanged();
	public void rowsInserted(int[] indexes);
	public void rowsRemoved(int[] indexes);
	public void rowsUpdated(int[] indexes);
	public void columnUpdated();
	public void cellUpdated();
	public void columnAdded(int columnIndex);
	public void columnRemoved(int columnIndex);
}
