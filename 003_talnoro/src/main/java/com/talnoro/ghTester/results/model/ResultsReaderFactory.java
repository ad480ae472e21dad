/*
 * Picks a database-specific ResultsReader from a JDBC driver class name, through a single eagerly
 * created shared instance. Known Oracle, MySQL, MSSQL and DB2 driver names map to their reader, a
 * blank name yields null, and any other name throws. isValid checks whether a project has a driver
 * class set at all.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.lang.StringUtils;

public class ResultsReaderFactory {

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final ResultsReaderFactory INSTANCE = new ResultsReaderFactory();

    public static ResultsReaderFactory getInstance() {
        return INSTANCE;
    }

    private ResultsReaderFactory() {

    }

    public ResultsReader newInstance(String driverClassName, DataSource dataSource) {

        // equals is called on the template's class name, so a null driverClassName compares false
        // instead of throwing.
        if (DriverTemplate.ORACLE.getDriverClass().equals(driverClassName) || DriverTemplate.ORACLE_DEPRECATED.getDriverClass().equals(driverClassName)) {
            return new OracleResultsReader(dataSource);
        } else if (DriverTemplate.MY_SQL.getDriverClass().equals(driverClassName) || DriverTemplate.MY_SQL_DEPRECATED.getDriverClass().equals(driverClassName)) {
            return new MySQLResultsReader(dataSource);
        } else if (DriverTemplate.MSSQL_JTDS.getDriverClass().equals(driverClassName)) {
            // Both MSSQL driver templates, the jTDS one and the other, are served by the same
            // MSSQLResultsReader.
            return new MSSQLResultsReader(dataSource);
        } else if (DriverTemplate.MSSQL.getDriverClass().equals(driverClassName)) {
            return new MSSQLResultsReader(dataSource);
        } else if (DriverTemplate.IBM_DB2.getDriverClass().equals(driverClassName)) {
            return new DB2ResultsReader(dataSource);
        }

        else if (StringUtils.isNotBlank(driverClassName)) {
            throw new RuntimeException("Unknown Database Driver Class: [" + driverClassName + "]");
        }

        // Null means no driver is configured, and callers must check for it.
        return null;

    }

    public ResultsReader newInstance(DataSource dataSource) {
        // The DataSource must be a BasicDataSource, otherwise the cast throws ClassCastException
        // before any match is tried.
        return newInstance(((BasicDataSource) dataSource).getDriverClassName(), dataSource);
    }

    public static boolean isValid(Project project) {
        DbConnectionPoolParameters connPoolParams = project.getProjectDefinition().getDatabaseConnectionPoolParameters();
        String driverClassName = connPoolParams.getDriverClass();

        // Any non-empty name passes, for example "x" gives true while null or "" gives false; the
        // name is not checked against the known drivers.
        if (StringUtils.isNotEmpty(driverClassName) ) {
            return true;
        } else {
            return false;
        }

    }
}
