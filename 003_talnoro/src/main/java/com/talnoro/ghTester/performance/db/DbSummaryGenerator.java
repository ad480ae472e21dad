package com.talnoro.ghTester.performance.db;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.jdbc.DbConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;

/**
 * Base class for creating the summarised performance results
 * of a test instance after a test has run.
 * <p>
 * Database callers will instantiate the class and call
 * {@link #createSummary(Connection, long, double)}.
 */
public abstract class DbSummaryGenerator {

    protected static final String INSTANCE_ID = "%%INSTANCE_ID%%";
    protected static final String INTERVAL = "%%INTERVAL%%";
    protected static final String RATE_INTERVAL = "%%RATE_INTERVAL%%";

    /**
     * Creates performance test summary records for a given performance test instance,
     * using a connection obtained from the given pool.
     *
     * @param p_summaryInterval the frequency desired for the summary
     */
    public boolean createSummary( DbConnectionPool p_cnPool, long p_testInstanceId, double p_summaryInterval) throws DbSummaryGeneratorException{
        // Rejected before any connection is taken from the pool.
        if (p_cnPool == null) {
            throw new DbSummaryGeneratorException(GHMessages.DbSummaryGenerator_unableToCratePerf);
        }
        Connection cn = null;
        try {
            // A DbSummaryGeneratorException from the inner call passes through unchanged. Only
            // SQLExceptions are wrapped below.
            cn = p_cnPool.getConnection();
            return createSummary(cn, p_testInstanceId, p_summaryInterval);
        } catch (SQLException e) {
            throw new DbSummaryGeneratorException(MessageFormat.format(GHMessages.DbSummaryGenerator_failedToObtainDbConnection, e.getMessage()), e);
        } finally {
            // The connection goes back to the pool whether the summary succeeds or fails.
            if (cn != null) p_cnPool.releaseConnection(cn);
        }
    }

    /**
     * Creates performance test summary records for a given performance test instance.
     * 
     * @param p_connection
     *  the database connection to use
     *
     * @param p_testInstanceId
     *  the id of the instance to create summary for
     *
     * @param p_summaryInterval
     *  the frequency desired for the summary
     *
     *  
     * @return boolean  true or false indicating whether it was able to successfully create a summary
     * @throws DbSummaryGeneratorException an exception indicating why a summary could not be created.
     */
    public boolean createSummary( Connection p_connection, long p_testInstanceId, double p_summaryInterval) throws DbSummaryGeneratorException {
        // Runs before the connection is used, so a null connection or an interval of zero or less
        // fails before anything is changed.
        checkValidParameters( p_connection, p_testInstanceId, p_summaryInterval );
        Statement stmt = null;

        boolean oldAutoCommitValue;
        try {
            // Read outside the main try so the finally block always has the original value to
            // restore. If this read fails, nothing has been modified yet.
            oldAutoCommitValue = p_connection.getAutoCommit();
        }
        catch (SQLException e) {
            throw new DbSummaryGeneratorException(MessageFormat.format(GHMessages.DbSummaryGenerator_failedToCompletePerf, p_testInstanceId, e.getMessage()), e);
        }
        try {
            // With auto-commit off, each step below is committed on its own. There is no rollback,
            // so steps committed before a failure stay in the database.
            if (oldAutoCommitValue) p_connection.setAutoCommit(false);
            stmt = p_connection.createStatement();

            if( stmt == null ) {
                throw new DbSummaryGeneratorException(MessageFormat.format(GHMessages.DbSummaryGenerator_failedToCreatePerformance, p_testInstanceId));
            }

            // Steps run in a fixed order: the value summary, then sequence MRV, transaction MRV,
            // sequence TS and transaction TS. Only summariseValues gets the connection instead of
            // the shared statement.
            summariseValues(p_connection, p_testInstanceId);
            p_connection.commit();

            updateSequenceMRV(stmt, p_testInstanceId);
            p_connection.commit();

            updateTransactionMRV(stmt, p_testInstanceId);
            p_connection.commit();

            updateSequenceTS( stmt, p_testInstanceId, p_summaryInterval );
            p_connection.commit();

            updateTransactionTS( stmt, p_testInstanceId, p_summaryInterval );
            p_connection.commit();
        }
        catch (SQLException e) {
            // Only SQLExceptions are wrapped; runtime exceptions propagate unchanged.
            throw new DbSummaryGeneratorException(MessageFormat.format(GHMessages.DbSummaryGenerator_failedToCompletePerf, p_testInstanceId, e.getMessage()), e);
        }
        finally  {
            try {
                // Auto-commit is restored only if it was changed. A failure here is logged, so it
                // never replaces the exception already being thrown.
                if (oldAutoCommitValue != p_connection.getAutoCommit()) {
                    p_connection.setAutoCommit(oldAutoCommitValue);
                }
            } catch (SQLException e) {
                System.out.println("Error while closing statement within test summary generator");
                e.printStackTrace();
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    System.out.println("Error while closing statement within test summary generator");
                    e.printStackTrace();
                }
            }
        }
        // Always true when reached; every failure is reported by exception.
        return true;
    }

    /**
     * Builds the SQL text without executing it. The three counters "Minimum", "Maximum" and
     * "Average" plus the given name are created in COUNTER_DETAILS if absent, and each insert is
     * committed at once.
     */
    public String createLogMeasurementSummarySQL( Connection connection,
                                                   long       executionId,
                                                   long       counterId,
                                                   long       mrvId,
                                                   long       summaryPeriod,
                                                   String     summaryCounterName ) throws DbSummaryGeneratorException {
        try {
            // Null when counterId is not among the CTR_ID columns of the execution's first row.
            String       ctrColumn             = getLogMeasurementCounterColumnName( connection, executionId, counterId, mrvId );
            if (ctrColumn == null) {
                throw new DbSummaryGeneratorException(MessageFormat.format(GHMessages.DbSummaryGenerator_noLogMeasurement, counterId, mrvId, executionId));
            }

            long         minSummaryCounterId   = getOrCreateLogmeasurementCounterId( connection, "Minimum " + summaryCounterName );
            long         maxSummaryCounterId   = getOrCreateLogmeasurementCounterId( connection, "Maximum " + summaryCounterName );
            long         averageSummaryCounterId   = getOrCreateLogmeasurementCounterId( connection, "Average " + summaryCounterName );
            
            // -1 means the counter was still not found after inserting it.
            if( minSummaryCounterId == -1 || maxSummaryCounterId == -1 || averageSummaryCounterId == -1) {
                throw new DbSummaryGeneratorException(MessageFormat.format(GHMessages.DbSummaryGenerator_couldNotAdd, summaryCounterName));
            }
            
            return generateLogMeasurementSummarisationSQL( connection,
                                                           executionId,
                                                           mrvId,
                                                           summaryPeriod,
                                                           minSummaryCounterId , maxSummaryCounterId, averageSummaryCounterId,
                                                           ctrColumn
                                                         );
        }
        catch (SQLException sqle) {
            throw new DbSummaryGeneratorException(sqle);
        }
    }

    /**
     * @param cn
     *            database connection to use
     * @param executionId
     *            the log measurement has to be for this execution
     * @param mrvId
     *            the log measurement has to be for this MRV
     * @param period
     *            the counter values will be summarised for this time period.
     * @param minCtrId
     *            id of the counter holding the minimum values
     * @param maxCtrId
     *            id of the counter holding the maximum values
     * @param avgCtrId
     *            id of the counter holding the average values
     * @param ctrCol
     *            name of the source column to summarise
     */
    protected String generateLogMeasurementSummarisationSQL( Connection cn,
                                                           long       executionId,
                                                           long       mrvId,
                                                           long       period,
                                                           long       minCtrId,
                                                           long       maxCtrId,
                                                           long       avgCtrId,
                                                           String     ctrCol
                                                        ) throws SQLException {
        // Exactly three counter slots are written: minimum, maximum and average, in that order.
        String insertSQL = "insert into LOGMEASUREMENT_TS( LOGMEASUREMENT_MRV_ID, TIME, EXECUTION_ID";
        insertSQL += ",\n\t\t\tCTR_ID_1, CTR_ID_2, CTR_ID_3";
        insertSQL += ", CTR_VAL_1, CTR_VAL_2, CTR_VAL_3) ";

        // Ids and the column name are concatenated straight into the SQL text. TIME is rounded to
        // a multiple of period; for example, with period 10, a TIME of 30 gives bucket 3 and a
        // stored TIME of 30.
        String selectSQL = "select " + mrvId + ", round( TIME / " + period + ", 0 ) * " + period;
        selectSQL += ", " + executionId + ", " + minCtrId + ", " + maxCtrId + ", " + avgCtrId;
        selectSQL += ",\n\t\t\tmin(" + ctrCol + "), max(" + ctrCol + "), avg(" + ctrCol + ") ";
        selectSQL += "\nfrom LOGMEASUREMENT_TS\nwhere ";
        selectSQL += "EXECUTION_ID=" + executionId + " and LOGMEASUREMENT_MRV_ID=" + mrvId;
        // Must repeat the rounding used in the select list, because that column is not aggregated.
        selectSQL += "\ngroup by round( TIME / " + period + ", 0 )";

        return insertSQL + "\n" + selectSQL;
    }

    /**
     * @param connection - the connection to use to extract the measurement data
     * @param executionId - the execution id to extract the measurement data from
     * @param counterId - the counter id to be used (NOTE: this is not the same as the index of the counter in the MRV table, but in the counter details table)
     * @param mrvId - the log measurement multiple result view id
     * @return the name of the counter column
     *
     * @throws SQLException
     */
    protected String getLogMeasurementCounterColumnName( Connection connection, long executionId, long counterId, long mrvId ) throws SQLException {
        String       ctrColumn = null;
        PreparedStatement stmt  = null;
        ResultSet          rs   = null;

        try {
            // The query's where clause appears twice (outer query and subquery), so execution id
            // and MRV id are bound twice, in this order.
            stmt = connection.prepareStatement( createLogMeasurementCountersQuery() );
            stmt.setLong( 1, executionId);
            stmt.setLong( 2, mrvId);
            stmt.setLong( 3, executionId);
            stmt.setLong( 4, mrvId);

            if( stmt.execute() ) {
                rs = stmt.getResultSet();
                // Only the row with the lowest IDX is examined. If there is no row, the first
                // getLong throws, the scan stops, and null is returned.
                rs.next();

                // Checks CTR_ID_1, CTR_ID_2 and so on until one matches. An SQLException, such as
                // an unknown column past the last counter, ends the scan. The loop never goes past
                // index 998.
                for( int i = 1; i < 999; i++ ) {
                    try {
                        if( rs.getLong( createLogMeasurementCounterIdColumnName(i) ) == counterId ) {
                            ctrColumn = createLogMeasurementCounterValueColumnName(i);
                            break;
                        }
                    }
                    catch (SQLException sqle) {
                        sqle.printStackTrace();
                        break;
                    }
                }
            }

            return ctrColumn;
        }
        finally {
            if( rs != null ) rs.close();
            if( stmt != null) stmt.close();
        }
    }

    /**
     * Selects the row with the smallest IDX for one execution and MRV. The placeholder order is
     * execution id, MRV id, execution id, MRV id.
     */
    protected String createLogMeasurementCountersQuery() {
        String where = " where EXECUTION_ID=? and LOGMEASUREMENT_MRV_ID=? ";
               return "select * from LOGMEASUREMENT_TS" + where
                      + "and IDX="
                      + "( select min( IDX ) from LOGMEASUREMENT_TS" + where + ")";
    }

    protected String createLogMeasurementCounterIdColumnName( int i ) {
        return "CTR_ID_" + i;
    }

    protected String createLogMeasurementCounterValueColumnName( int i ) {
        return "CTR_VAL_" + i;
    }

    /**
     * -1 is the not-found value. After inserting, the id is read back; -1 is returned again if
     * that read finds nothing.
     */
    protected long getOrCreateLogmeasurementCounterId( Connection cn, String counterName) throws SQLException {
        long ret = getLogMeasurementCounterId(cn, counterName);
        if (ret == -1) {
            insertLogMeasurementCounterId(cn, counterName);
            ret = getLogMeasurementCounterId(cn, counterName);
        }
        return ret;
    }

    /**
     * Returns -1 when no row matches. If several rows share the name, the first row returned is
     * used.
     */
    protected long getLogMeasurementCounterId( Connection cn, String counterName) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = cn.prepareStatement("select ID from COUNTER_DETAILS where NAME=?");
            stmt.setString(1, counterName);
            if (!stmt.execute()) {
                return -1;
            }
            rs = stmt.getResultSet();
            if (!rs.next()) {
                return -1;
            }
            return rs.getLong(1);
        } finally {
            if (rs!=null) rs.close();
            if (stmt != null) stmt.close();
        }
    }

    /**
     * The commit applies to the whole connection, so any other pending work on it is committed
     * too.
     */
    protected void insertLogMeasurementCounterId( Connection cn, String counterName) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = cn.prepareStatement("insert into COUNTER_DETAILS( NAME, TYPE) values( ?, 'REAL' )");
            stmt.setString(1, counterName);
            stmt.execute();
            cn.commit();
        }
        finally {
            if (stmt != null) stmt.close();
        }
    }

    /*
     * @param connection
     *          The database connection to use
     * @param testInstanceId
     *          The test instance ID for which the summary is to be performed
     * @exception SQLException
     *              thrown when problems are encountered accessing the database connection
     */
    protected abstract void summariseValues( Connection connection, long testInstanceId) throws SQLException;

    /**
     * Adds sequence time series statistics relevant to the
     * <code>interval_secs</code> provided.
     *
     * @param stmt a SQL statement, derived from the connection being modified
     *
     * @param testInstanceId the ID of the test instance whose summary is being created
     *
     * @param interval_secs the frequency at which the summary is being created
     *
     * @throws SQLException
     *             on error with a database connection
     */
    protected abstract void updateSequenceTS(Statement stmt, long testInstanceId, double interval_secs) throws SQLException;

    /**
     * Adds transaction time series statistics relevant to the
     * <code>interval_secs</code> provided.
     *
     * @param stmt a SQL statement, derived from the connection being modified
     *
     * @param testInstanceId the ID of the test instance whose summary is being created
     *
     * @param interval_secs the frequency at which the summary is being created
     *
     * @throws SQLException
     *             on error with a database connection
     */
    protected abstract void updateTransactionTS(Statement stmt, long testInstanceId, double interval_secs) throws SQLException;
    /**
     * Adds sequence statistics relevant to the <code>testInstanceId</code> provided.
     *
     * @param stmt a SQL statement, derived from the connection being modified
     *
     * @param testInstanceId the ID of the test instance whose summary is being created
     *
     * @throws SQLException
     *             on error with a database connection
     */
    protected abstract void updateSequenceMRV(Statement stmt, long testInstanceId) throws SQLException;

    /**
     * Adds transaction statistics relevant to the <code>testInstanceId</code> provided.
     *
     * @param stmt a SQL statement, derived from the connection being modified
     *
     * @param testInstanceId the ID of the test instance whose summary is being created
     *
     * @throws SQLException
     *             on error with a database connection
     */
    protected abstract void updateTransactionMRV(Statement stmt, long testInstanceId) throws SQLException;

    /**
     * The JDBC API returns 'normal' values for number types
     * even if they are 'null'.
     * Therefore, we have to do this check each time we handle a nullable number.
     * Strings, Date and Object understand 'null' as expected.
     */
    protected void setLong(PreparedStatement prepStmt, int i, Long number) throws SQLException{
        // Writes an SQL NULL rather than unboxing, which would throw on a null Long.
        if( number == null ) {
            prepStmt.setNull(i, Types.NUMERIC);
        } else {
            prepStmt.setLong(i, number);
        }
    }

    /**
     * @see #setLong(PreparedStatement, int, Long)
     */
    protected Long getLong(ResultSet p_rs, int p_index, Long defaultValue) throws SQLException {
        // getLong returns 0 for an SQL NULL, so getObject is checked first. defaultValue may
        // itself be null.
        if( p_rs.getObject(p_index) != null )
            return p_rs.getLong(p_index);
        return defaultValue;
    }

    /**
     * Only the connection and interval are checked; any instance id is accepted. The interval must
     * be strictly positive.
     */
    protected void checkValidParameters(Connection p_pool, long p_instanceId, double p_interval) throws DbSummaryGeneratorException {
        if (p_pool == null){
            throw new DbSummaryGeneratorException(GHMessages.DbSummaryGenerator_failedToCreatePerfTestSummary);
        }
        if (p_interval <= 0){
            throw new DbSummaryGeneratorException(GHMessages.DbSummaryGenerator_failedToCreatePerfSummaryIntervalParamInvalid);
        }
    }
}
