package com.talnoro.jdbc;

import java.io.CharArrayReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Table helpers of the results database that work through plain JDBC. Database specific variants
 * extend this class; {@link DbUtilFactory} picks the one that fits a database.
 */
public class DbTableUtils {

	/**
	 * Writes large values into the row that a "select ... for update" query picks. The values go,
	 * in order, into the columns the query selects: the text first, when it is given, then the
	 * binary values.
	 */
	public void saveLob(Connection connection, String selectForUpdateSql, char[] text, byte[]... data) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(selectForUpdateSql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_UPDATABLE); ResultSet rs = statement.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("No row to write to: " + selectForUpdateSql);
			}
			int column = 1;
			if (text != null) {
				rs.updateCharacterStream(column++, new CharArrayReader(text), text.length);
			}
			for (byte[] value : data) {
				rs.updateBytes(column++, value);
			}
			rs.updateRow();
		}
	}

	/**
	 * Writes binary values into the row that a "select ... for update" query picks, one to each
	 * selected column in order.
	 */
	public void saveLob(Connection connection, String selectForUpdateSql, byte[]... data) throws SQLException {
		saveLob(connection, selectForUpdateSql, null, data);
	}

	/**
	 * @return the number of columns of the table whose names match the pattern (all columns for a
	 *         null pattern)
	 */
	public int getNumOfColumns(DatabaseMetaData metaData, String tableName, String columnPattern) throws SQLException {
		int count = 0;
		try (ResultSet rs = metaData.getColumns(null, null, tableName, columnPattern)) {
			while (rs.next()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Stores a report of the given type (a coverage report) against the execution whose key the
	 * future gives, where the results views read it.
	 */
	public void storeReport(IDbConnectionPool database, Future<Object> key, String reportType, byte[] report) throws SQLException {
		Object executionId;
		try {
			executionId = key.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SQLException(e);
		} catch (ExecutionException e) {
			throw new SQLException(e.getCause());
		}
		Connection connection = database.getConnection();
		try (PreparedStatement statement = connection
				.prepareStatement("INSERT INTO coverage (execution_id, type, bin) VALUES (?, ?, ?)")) {
			statement.setObject(1, executionId);
			statement.setString(2, reportType);
			statement.setBytes(3, report);
			statement.executeUpdate();
		} finally {
			database.releaseConnection(connection);
		}
	}
}
