package com.talnoro.ghTester.testrun.db;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.lang.StringUtils;

public class TestCycleDataSourceFactory {
	private static final TestCycleDataSourceFactory INSTANCE = new TestCycleDataSourceFactory();

	public static TestCycleDataSourceFactory getInstance() {
		return INSTANCE;
	}

	private TestCycleDataSourceFactory() {
	}

	/**
	 * Maps a JDBC driver class name to a data source. Both the jTDS and Microsoft SQL Server
	 * drivers give the MSSQL class. A null or blank driver returns null; any other unmatched name
	 * throws.
	 */
	public TestCycleDataSource newInstance(String driver, DataSource datasource) {
		if (DriverTemplate.ORACLE.getDriverClass().equals(driver) || DriverTemplate.ORACLE_DEPRECATED.getDriverClass().equals(driver)) {
			return new OracleTestCycleDataSource(datasource);
		}
		else if (DriverTemplate.MY_SQL.getDriverClass().equals(driver) || DriverTemplate.MY_SQL_DEPRECATED.getDriverClass().equals(driver)) {
			return new MySQLTestCycleDataSource(datasource);
		}
		if (DriverTemplate.MSSQL_JTDS.getDriverClass().equals(driver)) {
			return new MSSQLTestCycleDataSource(datasource);
		}
		else if (DriverTemplate.MSSQL.getDriverClass().equals(driver)) {
			return new MSSQLTestCycleDataSource(datasource);
		}
		else if (DriverTemplate.MSSQL.getDriverClass().equals(driver)) {
			return new MSSQLTestCycleDataSource(datasource);
		}
		else if (DriverTemplate.IBM_DB2.getDriverClass().equals(driver)) {
			return new DB2TestCycleDataSource(datasource);
		}
		else if (StringUtils.isNotBlank(driver)) {
			throw new RuntimeException("Unknown Database Driver Class: [" + driver + "]");
		}
		
		return null;
	}

	/**
	 * Utility method to get an instance for a given JDBC javax.sql.DataSource. This assumes the
	 * provided DataSource is a BasicDataSource implementation and just uses the
	 * BasicDataSource#getDriverClassName for factory delegation.
	 * @param datasource
	 * @return the DataSource or <code>NULL</code> if not implemented for the driver
	 */
	public TestCycleDataSource newInstance(DataSource datasource) {
		// already an apache commons BasicDataSource so we can safely do a runtime cast
		BasicDataSource ds = (BasicDataSource) datasource;
		// The cast above throws ClassCastException for any DataSource that is not a dbcp2
		// BasicDataSource.
		String driver = ds.getDriverClassName();
		return newInstance(driver, datasource);
	}

	/**
	 * A project counts as valid when its pool parameters name any non-empty driver class. The name
	 * is not matched against known drivers, so newInstance can still throw for it.
	 */
	public static boolean isValid(Project project) {
		DbConnectionPoolParameters poolParameters = project.getProjectDefinition().getDatabaseConnectionPoolParameters();
		String driver = poolParameters.getDriverClass();
		return StringUtils.isNotEmpty(driver);
	}
}
