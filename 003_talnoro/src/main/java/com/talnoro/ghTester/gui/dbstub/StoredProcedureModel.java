/*
 * Table model that shows the recorded invocations of one stored procedure. It has one column per
 * input parameter, then an outbound summary column, then an editable default response check box.
 * The invocation list is held by reference, so deletions and moves made here change the caller's
 * list, and moves are also passed back through procedure.arrangeList. Column positions are fixed
 * at construction from the input parameter count. Changing the default response reports the new
 * value to the owning stored procedures panel.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class StoredProcedureModel extends AbstractTableModel{
	private static final long serialVersionUID = 1L;

	public final static String DEFAULT_RESPONSE_COL_NAME = GHMessages.StoredProcedureModel_defaultResponse;
	
	public final static String OUTBOUND_COL_NAME = GHMessages.StoredProcedureModel_outbound;
	
	private final List<DatabaseStubResource.StoredProcedureInvocation> invs;

	private final DatabaseStubResource.StoredProcedureIdentifier procedure;

	private final DatabaseStubStoredProceduresPanel panel;

	/**
	 * These defaults apply when there is no procedure, giving just the two fixed columns.
	 */
	private int outboundSummaryColIndex = 0;
	private int defaultResponseColIndex = 1;

	public StoredProcedureModel(DatabaseStubResource.StoredProcedureIdentifier procedure, List<DatabaseStubResource.StoredProcedureInvocation> invs, DatabaseStubStoredProceduresPanel panel){
		this.procedure = procedure;
		if (invs==null) {
			invs = new ArrayList<DatabaseStubResource.StoredProcedureInvocation>();
		}
		this.invs = invs;
		this.panel = panel;

		// Example: three input parameters take columns 0 to 2, the outbound summary goes at 3 and
		// the default response at 4, for a column count of five.
		if (procedure != null) {
			int ins = procedure.getInParamNames().size();
			outboundSummaryColIndex = ins;
			defaultResponseColIndex = ins + 1;
		}
	}

	@Override
	public int getRowCount() {
		return invs.size();
	}

	@Override
	public int getColumnCount() {
		int cc = 2;
		if (procedure!=null) {

			cc += procedure.getInParamNames().size();
		}
		return cc;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows past the end return null rather than throwing.
		if (rowIndex > invs.size() - 1) {
			return null;
		}
		DatabaseStubResource.StoredProcedureInvocation spi = invs.get(rowIndex);

		if (columnIndex == outboundSummaryColIndex) {
			return spi.getOutSummary();
		} else if (columnIndex == defaultResponseColIndex) {
			return spi.isDefaultResponse();
		} else {
			// The remaining columns are input parameters, whose column index equals their position
			// in the value list.
			List<String> inVals = spi.getInParamValues();
			return inVals.get(columnIndex);
		}
	}

	@Override
	public String getColumnName(int column) {
		String colName = null;

		if (column == outboundSummaryColIndex) {
			colName = OUTBOUND_COL_NAME;
		} else if (column == defaultResponseColIndex) {
			colName = DEFAULT_RESPONSE_COL_NAME;
		} else if(procedure != null){
			List<String> names = procedure.getInParamNames();
			colName = names.get(column);
		}
		return colName;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Reporting Boolean lets JTable draw this column as a check box.
		if (columnIndex == defaultResponseColIndex) {
			return Boolean.class;
		}
		return super.getColumnClass(columnIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == defaultResponseColIndex) {
			return true;
		}

		return false;

	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == defaultResponseColIndex) {
			boolean newValue = (Boolean) aValue;
			// Setting the flag clears it on every other row and fires an update for each row, so
			// after the call only this row is marked. Clearing the flag touches just this row.
			if (newValue) {
				for (int i = 0; i < invs.size(); i++) {
					DatabaseStubResource.StoredProcedureInvocation spi = invs.get(i);
					if(i != rowIndex) {
						spi.setDefaultResponse(false);
					}
					fireTableCellUpdated(i, columnIndex);
				}
				DatabaseStubResource.StoredProcedureInvocation spi = invs.get(rowIndex);
				spi.setDefaultResponse(true);
				fireTableCellUpdated(rowIndex, columnIndex);
				
			} else {
				DatabaseStubResource.StoredProcedureInvocation spi = invs.get(rowIndex);
				spi.setDefaultResponse(false);
				fireTableCellUpdated(rowIndex, columnIndex);
			}
			// The panel is told the new value in both cases.
			panel.defaultResponseChanged(newValue);
		}
	}

	public String getResultId(int rowIndex) {

		if (rowIndex > invs.size() - 1) {
			return null;
		}
		DatabaseStubResource.StoredProcedureInvocation spi = invs.get(rowIndex);
		return spi.getProcResultId();
	}

	public String getProcedureName() {
		if (procedure != null) {
			return procedure.getName();
		}
		return null;
	}

	/**
	 * Expects rows in ascending order, because after each removal the later indices are
	 * decremented to follow the shifted list. Example: rows {1, 3} removes row 1, then the old row
	 * 3, now at index 2. Each removed invocation also has remove called on it, and a deletion
	 * event is fired for it.
	 */
	public void delete(int[] rows) {
		for (int i = 0; i < rows.length; i++) {
			DatabaseStubResource.StoredProcedureInvocation spi = invs.remove(rows[i]);
			spi.remove();
			fireTableRowsDeleted(rows[i], rows[i]);
			for (int next = i + 1; next < rows.length; next++) {
				rows[next]--;
			}
		}
	}

	public void moveRows(int[] selections, int delta) {

		Arrays.sort(selections);
		// When moving down, the order is reversed so the lowest row moves first and doesn't land
		// on a selected row not yet moved. Example: {2, 3} moving down moves 3 to 4, then 2 to 3.
		// Moving up, {2, 3} moves 2 to 1, then 3 to 2.
		if (delta > 0) {
			for (int i = 0; i < selections.length / 2; i++) {
				int temp = selections[i];
				selections[i] = selections[selections.length - i - 1];
				selections[selections.length - i - 1] = temp;
			}
		}

		for (int sel : selections) {
			DatabaseStubResource.StoredProcedureInvocation invocation = invs.remove(sel);
			invs.add(sel + delta, invocation);
		}
		// The new order is handed to the procedure, then the whole table is refreshed.
		procedure.arrangeList(invs);
		fireTableDataChanged();
	}

}
