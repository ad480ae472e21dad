/*
 * Records, under the instance's lock, the changes a run reports: created tables, added rows per
 * table, created and updated sequences and created stored procedures. Each is kept in first-report
 * order, and repeated names collapse into one entry. hasAnythingChanged checks all five
 * collections, and getSummaryMessage renders them.
 */
package com.talnoro.ghv.jdbc.common;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects the changes in the order they were made.
 */
public class SimpleReport implements JDBCReport {

	private final Set<String> m_tables = new LinkedHashSet<String>();
	private final Map<String, Integer> m_rows = new LinkedHashMap<String, Integer>();
	private final Set<String> m_sequencesCreated = new LinkedHashSet<String>();
	private final Set<String> m_sequencesUpdated = new LinkedHashSet<String>();
	private final Set<String> m_procedures = new LinkedHashSet<String>();

	@Override
	public synchronized void tableCreated(String table) {
		m_tables.add(table);
	}

	@Override
	public synchronized void addRowCounts(String table, int rows) {
		// Counts for the same table add up: reporting 3 and then 4 rows for T prints "T: 7 rows
		// added". A table reported with 0 rows still counts as a change and gets its own line.
		m_rows.merge(table, rows, Integer::sum);
	}

	@Override
	public synchronized void sequenceCreated(String sequence) {
		m_sequencesCreated.add(sequence);
	}

	@Override
	public synchronized void sequenceUpdated(String sequence) {
		m_sequencesUpdated.add(sequence);
	}

	@Override
	public synchronized void storedProcedureCreated(String procedure) {
		m_procedures.add(procedure);
	}

	@Override
	public synchronized boolean hasAnythingChanged() {
		return !(m_tables.isEmpty() && m_rows.isEmpty() && m_sequencesCreated.isEmpty() && m_sequencesUpdated.isEmpty() && m_procedures.isEmpty());
	}

	@Override
	public synchronized String getSummaryMessage() {
		StringBuilder sb = new StringBuilder();
		X_line(sb, "Tables created", m_tables);
		for (Map.Entry<String, Integer> e : m_rows.entrySet()) {
			// A newline goes only before a line that is not the first, so the message has no
			// leading or trailing newline, and an empty report gives an empty string.
			sb.append(sb.length() == 0 ? "" : "\n").append(e.getKey()).append(": ").append(e.getValue()).append(" rows added");
		}
		X_line(sb, "Sequences created", m_sequencesCreated);
		X_line(sb, "Sequences updated", m_sequencesUpdated);
		X_line(sb, "Stored procedures added", m_procedures);
		return sb.toString();
	}

	private static void X_line(StringBuilder sb, String title, Set<String> names) {
		if (!names.isEmpty()) {
			sb.append(sb.length() == 0 ? "" : "\n").append(title).append(": ").append(String.join(", ", names));
		}
	}
}
