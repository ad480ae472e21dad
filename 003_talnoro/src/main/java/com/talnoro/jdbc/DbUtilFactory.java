package com.talnoro.jdbc;

import com.talnoro.jdbc.oracle.OracleTableUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Picks the database specific helpers for a results database.
 */
public final class DbUtilFactory {

	/**
	 * The kinds of database the results database may be.
	 */
	public enum DatabaseFlavor {
		ORACLE, MYSQL, MSSQL, DB2, OTHER
	}

	private DbUtilFactory() {
	}

	/**
	 * @return the flavour of a database by its driver class
	 * @throws SQLException if the driver class is not set
	 */
	public static DatabaseFlavor getDatabaseFlavor(String driverClass) throws SQLException {
		if (driverClass == null || driverClass.trim().isEmpty()) {
			throw new SQLException("No database driver class is set");
		}
		DriverTemplate t = DriverTemplate.findByDriverClass(driverClass.trim());
		if (t == null) {
			return DatabaseFlavor.OTHER;
		}
		switch (t) {
			case ORACLE:
			case ORACLE_DEPRECATED:
				return DatabaseFlavor.ORACLE;
			case MY_SQL:
			case MY_SQL_DEPRECATED:
				return DatabaseFlavor.MYSQL;
			case MSSQL:
			case MSSQL_JTDS:
				return DatabaseFlavor.MSSQL;
			case IBM_DB2:
				return DatabaseFlavor.DB2;
			default:
				return DatabaseFlavor.OTHER;
		}
	}

	/**
	 * @return the flavour of the database a connection is open to, by its product name
	 */
	public static DatabaseFlavor getDatabaseFlavor(Connection connection) {
		try {
			return getFlavorByProductName(connection.getMetaData().getDatabaseProductName());
		} catch (SQLException e) {
			return DatabaseFlavor.OTHER;
		}
	}

	private static DatabaseFlavor getFlavorByProductName(String productName) {
		String name = productName == null ? "" : productName.toLowerCase();
		if (name.contains("oracle")) {
			return DatabaseFlavor.ORACLE;
		} else if (name.contains("mysql") || name.contains("mariadb")) {
			return DatabaseFlavor.MYSQL;
		} else if (name.contains("microsoft sql server")) {
			return DatabaseFlavor.MSSQL;
		} else if (name.contains("db2")) {
			return DatabaseFlavor.DB2;
		}
		return DatabaseFlavor.OTHER;
	}

	public static DbTableUtils getDbTableUtils(DatabaseFlavor flavor) {
		return flavor == DatabaseFlavor.ORACLE ? new OracleTableUtils() : new DbTableUtils();
	}

	public static DbTableUtils getDbTableUtils(Connection connection) {
		return getDbTableUtils(getDatabaseFlavor(connection));
	}

	public static DbTableUtils getDbTableUtils(DatabaseMetaData metaData) throws SQLException {
		return getDbTableUtils(getFlavorByProductName(metaData.getDatabaseProductName()));
	}
}
