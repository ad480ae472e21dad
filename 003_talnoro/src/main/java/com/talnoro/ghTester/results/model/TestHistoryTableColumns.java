/*
 * Lists the columns of a test-history table, pairing each with a localized header from GHMessages
 * and a zero-based position.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.nls.GHMessages;

public enum TestHistoryTableColumns {

	SUITE_NAME(GHMessages.TestHistoryTableColumns_suite, 0), 
	SCENARIO_NAME(GHMessages.TestHistoryTableColumns_scenario, 1), 
	ENVIRONMENT(GHMessages.TestHistoryTableColumns_env, 2), 
	EXECUTION_DATE(GHMessages.TestHistoryTableColumns_executionDate, 3), 
	NOTES(GHMessages.TestHistoryTableColumns_notes, 4), 
	STATUS(GHMessages.TestHistoryTableColumns_status, 5), 
	TOTAL_ITERATIONS(GHMessages.TestHistoryTableColumns_totalIterations, 6),
	PASSED_ITERATIONS(GHMessages.TestHistoryTableColumns_passed, 7),
	FAILED_ITERATIONS(GHMessages.TestHistoryTableColumns_failed, 8);

	private final String m_name;
	/**
	 * Positions run 0 to 8 in declaration order, matching each constant's ordinal.
	 */
	private final int m_index;

	private TestHistoryTableColumns(String name, int index) {
		m_name = name;
		m_index = index;
	}

	public String getName() {
		return m_name;
	}

	public int getIndex() {
		return m_index;
	}

	/**
	 * Searches the constants one by one for a matching position. An index with no column, such as
	 * 9 or -1, throws IndexOutOfBoundsException.
	 */
	public static TestHistoryTableColumns getColumn(int index) {
		for (TestHistoryTableColumns col : values()) {
			if (col.getIndex() == index) {
				return col;
			}
		}

		throw new IndexOutOfBoundsException("column index does not exist : " + index);
	}
}
