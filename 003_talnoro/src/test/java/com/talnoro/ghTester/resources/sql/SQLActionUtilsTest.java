package com.talnoro.ghTester.resources.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * A query's cells read the way ResultSetModel reads them, from an H2 database, whose driver
 * reports boolean columns with the JDBC BOOLEAN type code.
 */
class SQLActionUtilsTest {

	@Test
	void booleanColumnsKeepTheirValues() throws Exception {
		try (Connection cn = DriverManager.getConnection("jdbc:h2:mem:");
				Statement st = cn.createStatement();
				ResultSet rs = st.executeQuery("SELECT TRUE AS yes, FALSE AS no")) {
			rs.next();

			assertEquals("true", SQLActionUtils.getStringData(1, rs.getMetaData().getColumnType(1), rs, null).toLowerCase());
			assertEquals("false", SQLActionUtils.getStringData(2, rs.getMetaData().getColumnType(2), rs, null).toLowerCase());
		}
	}
}
