/*
 * Presents a FixedWidthProperties as a read-only three-column table, one row per column
 * definition, showing name, offset and width.
 */
package com.talnoro.ghTester.testData.fixedwidth;

import com.talnoro.ghTester.nls.GHMessages;

import javax.swing.table.AbstractTableModel;

public class FixedWidthTableModel extends AbstractTableModel
{
	private FixedWidthProperties m_model;
	
	public FixedWidthTableModel(FixedWidthProperties properties)
	{
		m_model = properties;
	}
	
	public FixedWidthProperties getModel()
	{
		return m_model;
	}
	
	public void setModel(FixedWidthProperties model)
	{
		m_model = model;
		// Tells the JTable that every row may have changed, since the new model can hold a
		// different number of columns.
		fireTableDataChanged();
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public int getRowCount()
	{
		return m_model.getColumnCount();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		FixedWidthColumn column = m_model.getColumn(rowIndex);
		switch (columnIndex)
		{
			case 0: return column.getColumnName();
			case 1: return column.getOffset();
			case 2: return column.getWidth();
			// Column indexes other than 0 to 2 return null, here and for the headers below.
			default: return null;
		}
	}

	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
			case 0: return GHMessages.FixedWidthTableModel_name;
			case 1: return GHMessages.FixedWidthTableModel_offset;
			case 2: return GHMessages.FixedWidthTableModel_width;
			default: return null;
		}
	}
}
