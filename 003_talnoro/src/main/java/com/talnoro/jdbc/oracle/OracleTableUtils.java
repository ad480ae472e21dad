/*
 * Writes large values into one row that the given query selects for update. The query's columns
 * must come in a fixed order: a CLOB first when text is given, then one BLOB for each data entry.
 */
package com.talnoro.jdbc.oracle;

import com.talnoro.jdbc.DbTableUtils;

import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Oracle writes large values through the LOB locators of a row selected for update, rather than
 * through an updatable result set.
 */
public class OracleTableUtils extends DbTableUtils {

	@Override
	public void saveLob(Connection connection, String selectForUpdateSql, char[] text, byte[]... data) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(selectForUpdateSql);
				ResultSet rs = statement.executeQuery()) {
			// With no row there is nowhere to write, so the call fails instead of doing nothing.
			if (!rs.next()) {
				throw new SQLException("No row to write to: " + selectForUpdateSql);
			}
			int column = 1;
			if (text != null) {
				Clob clob = rs.getClob(column++);
				// Truncating first removes old content that is longer than the new value.
				clob.truncate(0);
				try (Writer writer = clob.setCharacterStream(1)) {
					writer.write(text);
				} catch (java.io.IOException e) {
					throw new SQLException(e);
				}
			}
			for (byte[] value : data) {
				Blob blob = rs.getBlob(column++);
				blob.truncate(0);
				// A null entry leaves its BLOB empty but still uses up its column.
				if (value != null) {
					blob.setBytes(1, value);
				}
			}
		}
	}
}
