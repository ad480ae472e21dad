/*
 * Uses BasicTestCycleDataSource's generated-keys insert logic unchanged for SQL Server drivers.
 */
package com.talnoro.ghTester.testrun.db;

import javax.sql.DataSource;

public class MSSQLTestCycleDataSource extends BasicTestCycleDataSource {

	public MSSQLTestCycleDataSource(DataSource dataSource) {
		super(dataSource);
	}
}
