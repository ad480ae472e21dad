package com.talnoro.ghv.jdbc.common.file;

import com.talnoro.ghv.jdbc.common.RowSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the values that an edit of a table's data cannot show as text (binary data, long or
 * structured values), by row and column, so they are written back unchanged.
 */
public class NonEditableCellValueStore {

	private final Map<String, String> m_columnTypes = new HashMap<String, String>();
	private final Map<String, Object> m_values = new HashMap<String, Object>();

	/**
	 * Takes the JDBC type names of the source's columns.
	 */
	public void setColumnDataTypes(RowSource source) {
		Iterable<String> types = source.getColumnJDBCDataTypeNames();
		if (types == null) {
			return;
		}
		Iterator<String> t = types.iterator();
		for (String name : source.getColumnNames()) {
			if (!t.hasNext()) {
				break;
			}
			m_columnTypes.put(name, t.next());
		}
	}

	/**
	 * @return false for a column of binary or structured values, which cannot be typed in
	 */
	public boolean allowUserValue(String column) {
		String type = m_columnTypes.get(column);
		if (type == null) {
			return true;
		}
		String t = type.toUpperCase(Locale.ROOT);
		return !(t.contains("BLOB") || t.contains("BINARY") || t.equals("BYTEA") || t.equals("IMAGE") || t.contains("ARRAY") || t.equals("STRUCT") || t.equals("OTHER") || t.equals("LONG RAW") || t.equals("RAW"));
	}

	public void setValue(int row, String column, Object value) {
		m_values.put(row + "\u0000" + column, value);
	}

	/**
	 * @return the value kept for the cell, or null when none is
	 */
	public Object getValue(int row, String column) {
		return m_values.get(row + "\u0000" + column);
	}

	public boolean hasValue(int row, String column) {
		return m_values.containsKey(row + "\u0000" + column);
	}
}
