/*
 * Chooses a ResultsWriter implementation for a database by matching a JDBC driver class name
 * against the known DriverTemplate entries. There is one eagerly created factory instance. The
 * ProjectDefinition overload builds the data source and takes the driver class, UUID and name from
 * the project before delegating to the string-based overload.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.utils.throwable.GHException;

import javax.sql.DataSource;

public class ResultsWriterFactory{

	private static final ResultsWriterFactory INSTANCE = new ResultsWriterFactory();
	
	public static ResultsWriterFactory getInstance(){
		return INSTANCE;
	}
	
	private ResultsWriterFactory(){
	}
	
	/**
	 * Matching uses exact string equality, so driverClass must be non-null. A name that matches no
	 * template yields null rather than an exception.
	 */
	public ResultsWriter newInstance(String driverClass, DataSource dataSource, String uuid, String name) throws GHException{
		if(driverClass.equals(DriverTemplate.ORACLE.getDriverClass()) || driverClass.equals(DriverTemplate.ORACLE_DEPRECATED.getDriverClass())){
			return new OracleResultsWriter(dataSource, uuid, name);
		} else if(driverClass.equals(DriverTemplate.MY_SQL.getDriverClass()) || driverClass.equals(DriverTemplate.MY_SQL_DEPRECATED.getDriverClass())){
			return new MySQLResultsWriter(dataSource, uuid, name);
		} else if(driverClass.equals(DriverTemplate.MSSQL_JTDS.getDriverClass())){
			// Both SQL Server driver entries map to the same writer.
			return new MSSQLResultsWriter(dataSource, uuid, name);
		} else if(driverClass.equals(DriverTemplate.MSSQL.getDriverClass())){
			return new MSSQLResultsWriter(dataSource, uuid, name);
		} else if(driverClass.equals(DriverTemplate.IBM_DB2.getDriverClass())){
			return new DB2ResultsWriter(dataSource, uuid, name);
		}
		return null;
	}
	
	public ResultsWriter newInstance(ProjectDefinition projectDefinition) throws GHException{
		DataSource dataSource = projectDefinition.createDataSource();
		return newInstance(projectDefinition.getDatabaseConnectionPoolParameters().getDriverClass(),
				dataSource,
				projectDefinition.getUUID(),
				projectDefinition.getName());
	}

}
