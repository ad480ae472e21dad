/*
 * Adapts BasicResultsWriter to MySQL by supplying a multi-table UPDATE that fills
 * execution.root_id, and fixed column widths in place of a connection lookup.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;

import javax.sql.DataSource;

public class MySQLResultsWriter extends BasicResultsWriter {

	/**
	 * Width used for scenario.display; action.display and every other column get 128.
	 */
	private static final int SCENARIO_DISPLAY_COLUMN_WIDTH_BYTES = 64;
	private static final int ACTION_DISPLAY_COLUMN_WIDTH_BYTES = 128;

	MySQLResultsWriter(DataSource ds, String uuid, String prjName) throws GHException {
		super( ds, uuid, prjName);
	}

	/**
	 * MySQL doesn't allow the 'inner query trick' to populate the ROOT_ID column for you.
	 */
	@Override
	protected String getSqlForPopulatingRootId() {
		// Each execution with a null root_id is joined to its parent t2. If t2 has no parent, the
		// row takes t2.id, else it copies t2's root_id. Example: root 1, child 2 (parent 1),
		// grandchild 3 (parent 2) gives row 2 the root_id 1 and row 3 whatever root_id row 2
		// holds.
		return "UPDATE execution t1, execution t2 SET " +
		"t1.root_id = CASE WHEN t2.parent_id IS null THEN t2.id ELSE t2.root_id END " +
		"WHERE t1.root_id IS null AND t1.parent_id = t2.id";
	}

	/**
	 *  Fixed column widths for MySQL; any other column defaults to 128.
	 */
	@Override
	protected Integer getColumnLength(Connection connection, String tableName, String columnName) {

		// Table and column names match case-insensitively, so "SCENARIO"/"Display" also hits.
		if( "scenario".equalsIgnoreCase(tableName) && "display".equalsIgnoreCase(columnName)) {
			return Integer.valueOf(SCENARIO_DISPLAY_COLUMN_WIDTH_BYTES);
		}

		if( "action".equalsIgnoreCase(tableName) && "display".equalsIgnoreCase(columnName)) {
			return Integer.valueOf(ACTION_DISPLAY_COLUMN_WIDTH_BYTES);
		}


		return Integer.valueOf(128);
	}
}
