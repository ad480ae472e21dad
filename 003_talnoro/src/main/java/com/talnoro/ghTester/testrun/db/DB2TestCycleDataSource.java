/*
 * Uses BasicTestCycleDataSource's generated-keys insert logic unchanged for DB2 drivers.
 */
package com.talnoro.ghTester.testrun.db;

import javax.sql.DataSource;

public class DB2TestCycleDataSource extends BasicTestCycleDataSource {

	public DB2TestCycleDataSource(DataSource dataSource) {
		super(dataSource);
	}
}
