/*
 * Adapts an SQL select data model to Swing's table model. Reads and edits pass straight through to
 * the data model. The constructor registers this object as the data model's listener, and each
 * change callback is turned into the matching Swing table event, so an attached JTable repaints
 * its rows or rebuilds its columns.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModelListener;
import com.talnoro.ghTester.resources.sql.TableCell;

import javax.swing.table.AbstractTableModel;

public class SQLSelectTableModel extends AbstractTableModel implements SQLSelectDataModelListener
{
	private final SQLSelectDataModel m_model;
	private final boolean m_enableEdit;

	public SQLSelectTableModel(SQLSelectDataModel model, final boolean enableEdit) {
		this.m_enableEdit = enableEdit;
		this.m_model = model;
		this.m_model.addSQLSelectDataModelListener(this);
	}
	public SQLSelectDataModel getModel() {
		return this.m_model;
	}
	public int getColumnCount()	{
		return this.m_model.getColumnCount();
	}

	public int getRowCount() {
		return this.m_model.getRowCount();
	}
	/**
	 * Returns the TableCell object itself, not its value; note that the data model takes the
	 * column before the row.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		return this.m_model.getTableCell(columnIndex, rowIndex);
	}
	/**
	 * Writes into the cell, fires the Swing cell event, then notifies the data model so its other
	 * listeners learn of the edit.
	 */
	public void setValueAt(final Object aValue, int rowIndex, int columnIndex) {
		TableCell cell = this.m_model.getTableCell(columnIndex, rowIndex);
		cell.setValue(aValue);
		fireTableCellUpdated(rowIndex, columnIndex);
		this.m_model.fireCellUpdated();
	}
	public String getColumnName(int column) {
		return this.m_model.getColumn(column).getColumnName();
	}
	public void modelStructureChanged() {
        fireTableDataChanged();
		fireTableStructureChanged();
	}
	/**
	 * Reports one span from the first index to the last, so {3, 4, 5} fires rows 3 to 5; an empty
	 * array fires nothing.
	 */
	public void rowsInserted(int[] indexes) {
		if (indexes.length > 0) {
			fireTableRowsInserted(indexes[0], indexes[indexes.length-1]);
		}
	}
	public void rowsRemoved(int[] indexes) {
		if (indexes.length > 0) {
			fireTableRowsDeleted(indexes[0], indexes[indexes.length-1]);
		}
	}
	public void rowsUpdated(int[] indices) {
		if (indices.length > 0) {
			fireTableRowsUpdated(indices[0], indices[indices.length-1]);
		}
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return m_enableEdit;
	}
	public void cellUpdated() {}
	public void columnUpdated() {
        fireTableStructureChanged();
	}
	public void columnAdded(int columnIndex) {
		fireTableStructureChanged();
	}
	public void columnRemoved(int columnIndex) {
		fireTableStructureChanged();
	}
}
