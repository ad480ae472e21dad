package com.talnoro.jdbc.oracle;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.TimeZone;

/**
 * Oracle session time zones.
 */
public final class OracleTimeZone {

	private OracleTimeZone() {
	}

	/**
	 * On an Oracle connection, sets the session time zone to this machine's default time zone, so
	 * that TIMESTAMP WITH LOCAL TIME ZONE values read as local times. Other databases are left as
	 * they are.
	 */
	public static void setTimeZone(Connection connection) throws SQLException {
		if (!connection.getMetaData().getDatabaseProductName().toLowerCase().contains("oracle")) {
			return;
		}
		String zone = TimeZone.getDefault().getID().replace("'", "");
		try (Statement statement = connection.createStatement()) {
			statement.execute("ALTER SESSION SET TIME_ZONE = '" + zone + "'");
		}
	}
}
