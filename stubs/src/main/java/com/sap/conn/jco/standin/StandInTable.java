/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import java.util.ArrayList;
import java.util.List;

import com.sap.conn.idoc.jco.RawTable;

/** A table: rows of one record type and a current row that field access goes to. */
public class StandInTable extends StandInRecord implements RawTable {
	private final List<Object[]> rows = new ArrayList<>();
	private int row = -1;

	public StandInTable(StandInMetaData metaData) {
		super(metaData);
	}

	@Override
	Object[] row() {
		if (row < 0 || row >= rows.size()) {
			throw new IllegalStateException("Table " + metaData.getName() + " has no current row");
		}
		return rows.get(row);
	}

	@Override
	public int getNumRows() {
		return rows.size();
	}

	@Override
	public boolean isEmpty() {
		return rows.isEmpty();
	}

	/** @return the current row; 0 for a table with no rows, where the first row will be */
	@Override
	public int getRow() {
		return rows.isEmpty() ? 0 : row;
	}

	@Override
	public void setRow(int row) {
		if (row < 0 || row >= rows.size()) {
			throw new IndexOutOfBoundsException("Row " + row + " of " + rows.size() + " in " + metaData.getName());
		}
		this.row = row;
	}

	@Override
	public boolean nextRow() {
		if (row + 1 < rows.size()) {
			row++;
			return true;
		}
		return false;
	}

	@Override
	public boolean previousRow() {
		if (row > 0) {
			row--;
			return true;
		}
		return false;
	}

	@Override
	public void firstRow() {
		row = rows.isEmpty() ? -1 : 0;
	}

	@Override
	public void lastRow() {
		row = rows.size() - 1;
	}

	@Override
	public void appendRow() {
		rows.add(newRow(metaData));
		row = rows.size() - 1;
	}

	@Override
	public void appendRows(int count) {
		for (int i = 0; i < count; i++) {
			appendRow();
		}
	}

	@Override
	public void deleteRow() {
		rows.remove(row());
		row = Math.min(row, rows.size() - 1);
	}

	@Override
	public void deleteAllRows() {
		rows.clear();
		row = -1;
	}

	@Override
	public void clear() {
		deleteAllRows();
	}

	StandInTable copy() {
		StandInTable copy = new StandInTable(metaData);
		for (Object[] r : rows) {
			copy.rows.add(copyRow(r));
		}
		copy.row = copy.rows.isEmpty() ? -1 : 0;
		return copy;
	}

	@Override
	public String toString() {
		return metaData.getName() + "[" + rows.size() + " rows]";
	}
}
