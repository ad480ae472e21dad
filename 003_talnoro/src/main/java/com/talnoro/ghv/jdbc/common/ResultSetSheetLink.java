package com.talnoro.ghv.jdbc.common;

/**
 * A value that stands for a result set of its own, written to another sheet: the cell links to
 * that sheet.
 */
public class ResultSetSheetLink {

	private final String m_sheetName;

	public ResultSetSheetLink(String sheetName) {
		m_sheetName = sheetName;
	}

	public String getSheetName() {
		return m_sheetName;
	}

	@Override
	public String toString() {
		return m_sheetName;
	}
}
