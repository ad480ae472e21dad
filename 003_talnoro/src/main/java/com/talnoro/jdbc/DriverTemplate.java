package com.talnoro.jdbc;

/**
 * The databases whose JDBC drivers the product knows, by driver class.
 */
public enum DriverTemplate {

	ORACLE("Oracle", "oracle.jdbc.OracleDriver"),
	ORACLE_DEPRECATED("Oracle", "oracle.jdbc.driver.OracleDriver"),
	MY_SQL("MySQL", "com.mysql.cj.jdbc.Driver"),
	MY_SQL_DEPRECATED("MySQL", "com.mysql.jdbc.Driver"),
	MSSQL("Microsoft SQL Server", "com.microsoft.sqlserver.jdbc.SQLServerDriver"),
	MSSQL_JTDS("Microsoft SQL Server (jTDS)", "net.sourceforge.jtds.jdbc.Driver"),
	IBM_DB2("IBM DB2", "com.ibm.db2.jcc.DB2Driver");

	private final String m_dbType;
	private final String m_driverClass;

	private DriverTemplate(String dbType, String driverClass) {
		m_dbType = dbType;
		m_driverClass = driverClass;
	}

	/**
	 * @return the name of the database product
	 */
	public String getDBType() {
		return m_dbType;
	}

	public String getDriverClass() {
		return m_driverClass;
	}

	/**
	 * @return the template of the given driver class, or null if there is none
	 */
	public static DriverTemplate findByDriverClass(String driverClass) {
		for (DriverTemplate t : values()) {
			if (t.m_driverClass.equals(driverClass)) {
				return t;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return m_dbType;
	}
}
