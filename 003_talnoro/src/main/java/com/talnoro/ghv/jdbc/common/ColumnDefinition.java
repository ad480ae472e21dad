package com.talnoro.ghv.jdbc.common;

import java.util.Locale;

/**
 * A column of a table as database stubs copy it: its name, SQL type name, size, decimal digits
 * and whether it takes nulls.
 */
public class ColumnDefinition {

	private final String m_name;
	private final String m_dataType;
	private final int m_size;
	private final int m_decimalDigits;
	private final boolean m_nullable;

	public ColumnDefinition(String name, String dataType, int size, int decimalDigits, boolean nullable) {
		m_name = name;
		m_dataType = dataType;
		m_size = size;
		m_decimalDigits = decimalDigits;
		m_nullable = nullable;
	}

	public String getName() {
		return m_name;
	}

	public String getDataType() {
		return m_dataType;
	}

	public int getSize() {
		return m_size;
	}

	public int getDecimalDigits() {
		return m_decimalDigits;
	}

	public boolean isNullable() {
		return m_nullable;
	}

	/**
	 * @return false for the types that a WHERE clause cannot compare: large objects, XML, cursors,
	 *         arrays and binary data
	 */
	public static boolean canBeUsedInSelect(String dataType) {
		if (dataType == null) {
			return true;
		}
		String t = dataType.toUpperCase(Locale.ROOT);
		return !(t.contains("LOB") || t.contains("XML") || t.contains("CURSOR") || t.contains("ARRAY") || t.equals("TEXT") || t.equals("NTEXT") || t.equals("IMAGE") || t.equals("LONG") || t.contains("BINARY") || t.equals("BYTEA"));
	}
}
