/*
 * Lists the sequences that the connection's metadata reports, then asks the vendor's own catalogue
 * for the value each would give next. The catalogue query is chosen by the vendor given at
 * construction, with INFORMATION_SCHEMA for any vendor not named.
 */
package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the sequences of a live database and the value each would give next.
 */
public class SequenceHelper {

	private final VendorSupport m_support;

	public SequenceHelper(VendorSupport support) {
		m_support = support;
	}

	/**
	 * A null schema lets the metadata search every schema; each sequence keeps the schema it was
	 * found in and has no alias.
	 */
	public Collection<IdentifiedTable> getSequences(Connection connection, String schema, String url) throws SQLException {
		List<IdentifiedTable> sequences = new ArrayList<IdentifiedTable>();
		try (ResultSet rs = connection.getMetaData().getTables(null, schema, "%", new String[] { "SEQUENCE" })) {
			while (rs.next()) {
				sequences.add(new IdentifiedTable(rs.getString("TABLE_NAME"), null, rs.getString("TABLE_SCHEM")));
			}
		}
		return sequences;
	}

	/**
	 * @return the next value of the sequence, as the database's catalogue tells it; 1 when the
	 *         sequence is not found
	 */
	public int findStartValue(Connection connection, IdentifiedTable sequence) throws SQLException {
		String sql;
		switch (m_support) {
		case Oracle:
			sql = "SELECT LAST_NUMBER FROM ALL_SEQUENCES WHERE SEQUENCE_NAME = ?";
			break;
		case POSTGRE:
			// In PostgreSQL last_value is null until the sequence is first used, so the start
			// value is taken then; otherwise a last value of 10 with a step of 1 gives 11.
			sql = "SELECT COALESCE(last_value + increment_by, start_value) FROM pg_sequences WHERE sequencename = ?";
			break;
		case DB2:
			sql = "SELECT NEXTCACHEFIRSTVALUE FROM SYSCAT.SEQUENCES WHERE SEQNAME = ?";
			break;
		case MSSQLServer:
		case MSSQLServerJTDS:
			// Both columns are cast to BIGINT before they are added: a current value of 10 with an
			// increment of 5 gives 15.
			sql = "SELECT CAST(current_value AS BIGINT) + CAST(increment AS BIGINT) FROM sys.sequences WHERE name = ?";
			break;
		case Derby:
			sql = "SELECT CURRENTVALUE FROM SYS.SYSSEQUENCES WHERE SEQUENCENAME = ?";
			break;
		default:
			sql = "SELECT BASE_VALUE FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_NAME = ?";
			break;
		}
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {
			// Only the name is matched, not the schema, and only the first row found is read.
			stmt.setString(1, sequence.getName());
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 1;
			}
		}
	}
}
