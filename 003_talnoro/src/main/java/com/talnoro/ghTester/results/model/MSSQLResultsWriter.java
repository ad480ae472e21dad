package com.talnoro.ghTester.results.model;

import com.talnoro.utils.throwable.GHException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import javax.sql.DataSource;

public class MSSQLResultsWriter extends BasicResultsWriter {

	/**
	 * For SQL Server we need to store the scenario display up to a maximum size
	 * (128 bytes) to avoid truncation. Similarly we need to store the action
	 * display up to a maximum size (256 bytes) to avoid truncation.
	 */
	private static int SCENARIO_DISPLAY_COLUMN_WIDTH_BYTES = 128;

	/**
	 * Both widths are bytes in getTruncationEncoding(), so 256 bytes hold 128 UTF-16 code units.
	 */
	private static int ACTION_DISPLAY_COLUMN_WIDTH_BYTES = 256;

	MSSQLResultsWriter(DataSource p_dataSource, String p_gniID, String p_projectName) throws GHException {
		super( p_dataSource, p_gniID, p_projectName );
	}

	/**
	 * The brackets are required because TRANSACTION is a reserved word in T-SQL.
	 */
	@Override
	protected String getNextTransactionPkSelectSQL() {
		return "select id from [transaction] where name = ?"; //$NON-NLS-1$
	}

	@Override
	protected String getNextTransactionPkInsertSQL() {
		return "INSERT INTO [transaction](name) VALUES(?)"; //$NON-NLS-1$
	}

	@Override
	protected String getSqlForPopulatingRootId() {
		// Sets root_id only on rows whose parent is a root or already has root_id, reading
		// pre-update values. For a chain A, B, C with all root_ids null, one run fills B, and C
		// stays null until a second run.
		return "UPDATE t1 SET root_id = CASE WHEN t2.parent_id IS null THEN t2.id ELSE t2.root_id END " +
				"FROM execution t1 " +
				"JOIN execution t2 " +
				"ON t1.parent_id = t2.id " +
				"AND t1.root_id IS null";
	}

	@Override
	protected Charset getTruncationEncoding() {
		return StandardCharsets.UTF_16;
	}

	/**
	 * Ignores the connection and reads no metadata. Names are matched case-insensitively, and any
	 * table and column not listed gets 128 bytes.
	 */
	@Override
	protected Integer getColumnLength(Connection connection, String table, String column) {
		if ("scenario".equalsIgnoreCase(table) && "display".equalsIgnoreCase(column)) { //$NON-NLS-1$ //$NON-NLS-2$
			return SCENARIO_DISPLAY_COLUMN_WIDTH_BYTES;
		} else if ("action".equalsIgnoreCase(table) && "display".equalsIgnoreCase(column)) { //$NON-NLS-1$ //$NON-NLS-2$
			return ACTION_DISPLAY_COLUMN_WIDTH_BYTES;
		}

		return 128;
	}
}
