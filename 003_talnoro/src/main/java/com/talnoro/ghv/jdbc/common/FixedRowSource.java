/*
 * Hands out the rows of a fixed array one at a time, keeping the index of the next row, which
 * getNext moves on and close moves to the end. Column names are all null and no JDBC types are
 * given.
 */
package com.talnoro.ghv.jdbc.common;

import java.util.Arrays;
import java.util.Collections;

/**
 * Rows given in advance, with no column names.
 */
public class FixedRowSource implements RowSource {

	private final Object[][] m_rows;
	private int m_next;

	public FixedRowSource(Object[][] rows) {
		m_rows = rows;
	}

	@Override
	public int getColumnCount() {
		// An empty array gives 0 columns; otherwise the width of the first row counts for every
		// row.
		return m_rows.length == 0 ? 0 : m_rows[0].length;
	}

	@Override
	public Iterable<String> getColumnNames() {
		return Collections.nCopies(getColumnCount(), null);
	}

	@Override
	public Iterable<String> getColumnJDBCDataTypeNames() {
		return null;
	}

	@Override
	public boolean canSupplyColumnJDBCDataTypeNames() {
		return false;
	}

	@Override
	public boolean hasNext() {
		return m_next < m_rows.length;
	}

	@Override
	public Iterable<Object> getNext() {
		return Arrays.asList(m_rows[m_next++]);
	}

	@Override
	public void close() {
		m_next = m_rows.length;
	}
}
