package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table of stub tables with three columns: name, column count and row count.
 */
class TableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	List<DatabaseStubResource.TableSummary> summaryList;

	public TableModel(List<DatabaseStubResource.TableSummary> summaryList)
	{
		this.summaryList = summaryList;
	}

	/**
	 * The indexes must be ascending and free of duplicates, because each removal shifts the later
	 * ones down by one. For {2, 5}, row 2 is removed, then the old row 5 is removed at index 4.
	 * The caller's array is changed in place.
	 */
	public void delete(int[] rows)
	{
		for (int i = 0; i < rows.length; ++i)
		{
			DatabaseStubResource.TableSummary table = summaryList.remove(rows[i]);
			table.remove();
			fireTableRowsDeleted(rows[i], rows[i]);

			// For all rows we have yet to consider, we need to decrement the row
			// index, since the rows above have been removed from the model, and
			// we need to figure out where they will be in the table
			for (int subsequent = i + 1; subsequent < rows.length; ++subsequent)
			{
				rows[subsequent] = rows[subsequent] - 1;
			}
		}
	}

	public int getColumnCount()
	{
		return 3;
	}

	public int getRowCount()
	{
		return summaryList.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		DatabaseStubResource.TableSummary summary = summaryList.get(rowIndex);

		switch (columnIndex)
		{
			case 0:
				return summary.getName();
			case 1:
				return summary.getColumnCount();
			case 2:
				return summary.getRowCount();

			default:
				return null;
		}
	}

	public String getColumnName(int column)
	{
		switch (column)
		{
			case 0:
				return GHMessages.TableModel_name;
			case 1:
				return GHMessages.TableModel_columnCount;
			case 2:
				return GHMessages.TableModel_rowCountt;

			default:
				return null;
		}
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		switch (column)
		{
			case 0:
				return String.class;
			case 1:
			case 2:
				return Integer.class;

			default:
				return null;
		}
	}
}
