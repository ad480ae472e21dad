package com.talnoro.ghv.jdbc.common.file;

/**
 * A column that an edit of a table's data adds: its name and SQL type.
 */
public class ColumnDef {

	private final String m_name;
	private final String m_type;

	public ColumnDef(String name, String type) {
		m_name = name;
		m_type = type;
	}

	public String getName() {
		return m_name;
	}

	public String getType() {
		return m_type;
	}
}
