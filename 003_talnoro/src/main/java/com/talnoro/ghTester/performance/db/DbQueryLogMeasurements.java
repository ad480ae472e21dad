package com.talnoro.ghTester.performance.db;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbUtilFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * Helper class to query measurement details.
 */
public class DbQueryLogMeasurements {

	/**
	 * Lower-case names; getTableDescription also tries the upper- and lower-case spellings, so
	 * these need not match the database's case.
	 */
	private static final String LOGMEASUREMENT_MRV_TBL = "logmeasurement_mrv";
	private static final String LOGMEASUREMENT_TS_TBL = "logmeasurement_ts";

	private final DbConnectionPool          m_connectionPool;
	private LogMeasurementsColumnDetails    m_columnDetails;
	private GeneralDbException m_error;

	/**
	 * Helper class to store Log Measurements column details.
	 */
	public static class LogMeasurementsColumnDetails {

		private final int m_numAttributes; // number of attributes in LOGMEASUREMENT_MRV table
		private final int m_numCounters;   // number of counters in LOGMEASUREMENT_TS table

		private LogMeasurementsColumnDetails(int numAttributes, int numCounters) {
			m_numAttributes = numAttributes;
			m_numCounters   = numCounters;
		}

		public int getNumAttributes() {
			return m_numAttributes;
		}

		public int getNumCounters() {
			return m_numCounters;
		}
	}

	/**
	 * Query details of columns in the log measurement tables in connection pool
	 * @param dbPool
	 *           Connection pool to query
	 * @return
	 *           Object with column details
	 * @throws GeneralDbException
	 *           error with query
	 */
	public static LogMeasurementsColumnDetails queryColumnDetails( DbConnectionPool dbPool ) throws GeneralDbException {

		// A null pool is rejected before any connection is taken, so the finally block has nothing
		// to release.
		if (dbPool == null ) {
			throw new GeneralDbException(GHMessages.DbQueryLogMeasurements_failedToQueryLog);
		}

		Connection cn = null;
		int attributes = 0;
		int counters   = 0;

		try {
			cn = dbPool.getConnection();

			DatabaseMetaData metaData = cn.getMetaData();

			ResultSet rs = getTableDescription (metaData, LOGMEASUREMENT_MRV_TBL);
			if (rs == null) {
				throw new GeneralDbException (MessageFormat.format (GHMessages.DbQueryLogMeasurements_failedToQueryDbTable, LOGMEASUREMENT_MRV_TBL) );
			}

			// A count of zero is reported as the table not existing. Example: 7 columns gives (7 -
			// 1) / 2 = 3 attributes.
			int columns = getTableColumnsCount(metaData, LOGMEASUREMENT_MRV_TBL);
			if (columns == 0) {
				throw new GeneralDbException (MessageFormat.format (GHMessages.DbQueryLogMeasurements_tableDoesNot, LOGMEASUREMENT_MRV_TBL) );
			}

			// From number of columns we have to subtract
			// 1 for the key column:
			columns--;
			// and divide remaining by 2 to account for pairs of name/value columns:
			columns /= 2;
			attributes = columns;

			rs = getTableDescription (metaData, LOGMEASUREMENT_TS_TBL);
			if (rs == null) {
				throw new GeneralDbException (MessageFormat.format (GHMessages.DbQueryLogMeasurements_failedToQueryDatabase, LOGMEASUREMENT_TS_TBL) );
			}

			// Example: 10 columns gives (10 - 4) / 2 = 3 counters. Integer division drops any odd
			// remainder.
			columns = getTableColumnsCount(metaData, LOGMEASUREMENT_TS_TBL);
			// From number of columns we have to subtract
			// the 4 fixed columns
			columns -= 4;
			// and divide remaining by 2 to account for pairs of id/value columns:
			columns /= 2;
			counters = columns;

			return new LogMeasurementsColumnDetails (attributes, counters);
		}
		catch (Exception e) {
			// Every exception, including the GeneralDbExceptions thrown above, is rewrapped here.
			// Only its message text is kept, not the cause.
			throw new GeneralDbException (MessageFormat.format (GHMessages.DbQueryLogMeasurements_failedToQueryAttr, e.getMessage()));
		}
		finally {
			// The connection is returned to the pool only if it was obtained.
			if (cn != null) {
				dbPool.releaseConnection (cn);
			}
		}
	}

	private static int getTableColumnsCount (DatabaseMetaData metaData, String tableName) throws SQLException {
		return DbUtilFactory.getDbTableUtils(metaData).getNumOfColumns(metaData, tableName, null);
	}

	/**
	 * Tries the exact, upper-case and lower-case names in that order. Returns a result set already
	 * moved onto its first row, or null if no spelling matches.
	 */
	private static ResultSet getTableDescription (DatabaseMetaData metaData, String table) throws SQLException {
		ResultSet rs = null;

		// A log measurement table can either be in upper case or lower case
		// based upon whether the database the measurement is created in has
		// case sensitive table names. Hence we check the following
		if ((rs = metaData.getTables (null, null, table, null)).next()) {
			return rs;
		} else if ((rs = metaData.getTables (null, null, table.toUpperCase(), null)).next()) {
			return rs;
		} else if ((rs = metaData.getTables (null, null, table.toLowerCase(), null)).next()) {
			return rs;
		}
		return null;
	}

	public DbQueryLogMeasurements( DbConnectionPool connectionPool ) {
		m_connectionPool = connectionPool;
	}

	/**
	 * A null argument falls back to the pool given to the constructor. A failure keeps the
	 * previous column details. m_error is never reset, so hasError stays true after a later
	 * success.
	 */
	public boolean queryDetails( DbConnectionPool connectionPool ) {
		if (connectionPool == null) connectionPool = m_connectionPool;
		try {
			m_columnDetails = queryColumnDetails(connectionPool);
			return true;
		}
		catch (GeneralDbException e) {
			e.printStackTrace();
			m_error = e;
			return false;
		}
	}

	public boolean queryDetails() {
		return queryDetails (null );
	}

	public GeneralDbException getError() {
		return m_error;
	}

	public boolean hasError() {
		if (m_error != null) {
			return true;
		}
		return false;
	}

	/**
	 * Null until a call to queryDetails succeeds.
	 */
	public LogMeasurementsColumnDetails getColumnDetails() {
		return m_columnDetails;
	}
}
