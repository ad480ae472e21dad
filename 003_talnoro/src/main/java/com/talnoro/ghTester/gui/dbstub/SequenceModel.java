/*
 * Presents a shared list of sequence summaries as a two-column Swing table of name and start
 * value; only the start column is editable, and chosen rows can be deleted.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.List;

import javax.swing.table.AbstractTableModel;

class SequenceModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	List<DatabaseStubResource.SequenceSummary> summaryList;
	
	public SequenceModel(List<DatabaseStubResource.SequenceSummary> summaryList) {
		this.summaryList = summaryList;
	}

	public void delete(int[] rows) {
		for(int i = 0; i < rows.length; i++) {
			DatabaseStubResource.SequenceSummary summary = summaryList.remove(rows[i]);
			summary.remove();
			
			fireTableRowsDeleted(rows[i], rows[i]);
			
			// Removing a row shifts later rows up one, so pending indices are decremented:
			// ascending rows {1,3} delete original rows 1 and 3.
			for(int j = i + 1; j < rows.length; j++) {
				rows[j] = rows[j] - 1;
			}
		}
	}
	
	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return summaryList.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		DatabaseStubResource.SequenceSummary summary = summaryList.get(rowIndex);
		
		switch(columnIndex) {
		case 0:
			return summary.getName();
		case 1:
			return summary.getStart();
		}
		
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only column 1, the start value, accepts edits; names stay read-only.
		if (columnIndex == 1) {
			return true;
		}
		
		return false;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		DatabaseStubResource.SequenceSummary summary = summaryList.get(rowIndex);
		// The value is cast to Integer, matching column 1's declared class; the column index is
		// not checked since only column 1 is editable.
		summary.setStart((Integer)value);
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public String getColumnName(int column) {
		switch(column) {
		case 0:
			return GHMessages.SequenceModel_name;
		case 1:
			return GHMessages.SequenceModel_startValue;
		}
		
		return null;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch(column) {
		case 0:
			return String.class;
		case 1:
			return Integer.class;
		}
		
		return null;
	}
	
}
