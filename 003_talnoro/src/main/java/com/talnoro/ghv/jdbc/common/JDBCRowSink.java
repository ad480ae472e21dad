/*
 * Builds one INSERT with a ? marker for each column the source names, binds each row's values in
 * order and sends all rows as one batch. The count is added to the running total and the report,
 * and the source is closed even when preparing or executing fails.
 */
package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Inserts the rows of a source into a table, the values as parameters, and reports how many.
 */
public class JDBCRowSink implements RowSink {

	private final Connection m_connection;
	private final String m_table;
	private final String m_schema;
	private final JDBCReport m_report;
	private int m_rowCount;

	public JDBCRowSink(Connection connection, String table, String schema, JDBCReport report) {
		m_connection = connection;
		m_table = table;
		m_schema = schema;
		m_report = report;
	}

	@Override
	public int getRowCount() {
		return m_rowCount;
	}

	@Override
	public void consume(RowSource source) throws Exception {
		try {
			StringBuilder columns = new StringBuilder();
			StringBuilder values = new StringBuilder();
			for (String name : source.getColumnNames()) {
				// Only the first column goes without a leading comma: columns a and b give "a, b"
				// and "?, ?".
				columns.append(columns.length() == 0 ? "" : ", ").append(name);
				values.append(values.length() == 0 ? "?" : ", ?");
			}
			String sql = "INSERT INTO " + (m_schema == null ? "" : m_schema + ".") + m_table + " (" + columns + ") VALUES (" + values + ")";
			int count = 0;
			try (PreparedStatement stmt = m_connection.prepareStatement(sql)) {
				while (source.hasNext()) {
					int i = 1;
					for (Object value : source.getNext()) {
						stmt.setObject(i++, value);
					}
					stmt.addBatch();
					count++;
				}
				// An empty source sends no batch, but 0 is still added to the report.
				if (count > 0) {
					stmt.executeBatch();
				}
			}
			m_rowCount += count;
			if (m_report != null) {
				m_report.addRowCounts(m_table, count);
			}
		} finally {
			source.close();
		}
	}
}
