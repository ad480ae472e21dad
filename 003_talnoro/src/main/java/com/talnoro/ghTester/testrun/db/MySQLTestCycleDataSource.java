/*
 * Uses BasicTestCycleDataSource's generated-keys insert logic unchanged for MySQL drivers.
 */
package com.talnoro.ghTester.testrun.db;

import javax.sql.DataSource;

public class MySQLTestCycleDataSource extends BasicTestCycleDataSource {

	public MySQLTestCycleDataSource(DataSource dataSource) {
		super(dataSource);
	}
}
