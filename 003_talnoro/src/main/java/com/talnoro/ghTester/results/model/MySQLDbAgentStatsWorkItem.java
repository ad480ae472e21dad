package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.performance.db.DbAgentStatsWorkItem;
import com.talnoro.ghTester.performance.db.DbKeyManager;
import com.talnoro.ghTester.performance.stats.AgentDBStats;
import com.talnoro.ghTester.performance.stats.StatHolder;
import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * MySQL implementation of the rolling engine stats mechanism
 * @see DbAgentStatsWorkItem
 *
 */
public class MySQLDbAgentStatsWorkItem extends DbAgentStatsWorkItem {

    /**
     * Package-private, so only code in this package can create instances; all three arguments go
     * unchanged to the base class constructor.
     */
    MySQLDbAgentStatsWorkItem(DbKeyManager keyMgr, DataSource pool, AgentDBStats agentStats) {
        super( keyMgr, pool, agentStats);
    }

    /**
     * Returns the id of the engine MRV row for this agent's URL, creating the row if needed; this
     * id is the idEngineMRV that the sequence, transaction and engine time-series methods below
     * take as a parameter.
     */
    @Override
    protected long insertEngineMRV(Connection conn) throws GHException {

        String agentURL = m_stats.getAgentURL();
        long keyValue = m_keyMgr.get( "testengine_engine_mrv", agentURL);
        // The code treats -1 from the key manager as a cache miss, so only other values count as a
        // hit.
        if( keyValue != -1) {
            return keyValue;
        }

        // On a cache miss the row may already be in the table, so the table is searched before
        // inserting, which avoids a second row for the same URL through this path.
        keyValue = X_selectEngineMRV( conn, agentURL);
        if( keyValue != -1) {
            m_keyMgr.put( "testengine_engine_mrv", keyValue, agentURL);
            return keyValue;
        }

        PreparedStatement stmt = null;
        try {
            // Prepared with RETURN_GENERATED_KEYS so that getGeneratedKey can read the new row's
            // id after executeUpdate.
            stmt = X_prepareCallable( conn, "insert into testengine_engine_mrv (url, time) values (?, ?)");
            stmt.setString( 1, agentURL);
            // The MRV time is always written as 0 here, and no method in this class updates it.
            stmt.setLong( 2, 0);

            stmt.executeUpdate();
            // The new id is cached under the same key form as the lookup at the top, table name
            // plus URL, so the next call for this agent returns it without touching the database.
            keyValue = getGeneratedKey( stmt, 1);
            m_keyMgr.put( "testengine_engine_mrv", keyValue, agentURL);
            return keyValue;
        } catch( Exception e) {
            // Any failure, including a missing generated key, is rethrown as GHException with the
            // original as its cause; nothing is cached in that case, so the next call repeats the
            // whole lookup.
            throw new GHException( "Failed to insert into testengine_engine_mrv for agent: " + agentURL + " - " + e.getMessage(), e);
        } finally {
            // Close errors are only logged, so they never replace the value being returned or an
            // exception already in flight.
            if( stmt != null) {
                try { stmt.close(); } catch( SQLException e) {
                    Logger.getLogger( OracleDbAgentStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Adds one engine time-series row on every call, with no lookup, so calling it twice for the
     * same sample stores two rows.
     */
    @Override
    protected void insertEngineTS( Connection conn, long idEngineMRV) throws GHException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement( "insert into testengine_engine_ts (idx, testengine_engine_mrv_id, execution_id, time, db_writes, thread_pool_usage, threads_used, memory_usage, memory_used) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // idx is always bound to 0; the row links to its MRV only through the idEngineMRV
            // argument, which should be an id returned by insertEngineMRV.
            stmt.setLong( 1, 0);
            stmt.setLong( 2, idEngineMRV);
            stmt.setLong( 3, m_stats.getTestInstanceId());
            stmt.setLong( 4, m_stats.getTimestamp());
            stmt.setLong( 5, m_stats.getPendingDBWrites());
            stmt.setDouble( 6, m_stats.getThreadUsage());
            stmt.setLong(7, m_stats.getThreadsUsed());
            stmt.setDouble( 8, m_stats.getMemoryUsage());
            stmt.setLong(9, m_stats.getMemoryUsed());

            stmt.executeUpdate();
        } catch( Exception e) {
            throw new GHException( "Failed to insert into engine time series - " + e.getMessage(), e);
        } finally {
            if( stmt != null) {
                try { stmt.close(); } catch( SQLException e) {
                    Logger.getLogger( OracleDbAgentStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Uses the same cache, select and insert order as insertEngineMRV, but keys on the pair of
     * engine MRV id and sequence name, so equal sequence names under different engines get
     * separate rows.
     */
    @Override
    protected long insertSequenceMRV(Connection conn, long idEngineMRV) throws GHException {
        String sequenceName = m_stats.getSequenceStats().getName();
        long keyValue = m_keyMgr.get( "testengine_seq_mrv", idEngineMRV, sequenceName);
        if( keyValue != -1) {
            return keyValue;
        }

        keyValue = X_selectSequenceMRV( conn, idEngineMRV, sequenceName);
        if( keyValue != -1) {
            m_keyMgr.put( "testengine_seq_mrv", keyValue, idEngineMRV, sequenceName);
            return keyValue;
        }

        PreparedStatement stmt = null;
        try {
            stmt = X_prepareCallable( conn, "insert into testengine_seq_mrv (testengine_engine_mrv_id, seq_name, time) values (?, ?, ?)");

            stmt.setLong( 1, idEngineMRV);
            stmt.setString( 2, sequenceName);
            stmt.setLong( 3, 0);

            stmt.executeUpdate();
            keyValue = getGeneratedKey( stmt, 1);
            m_keyMgr.put( "testengine_seq_mrv", keyValue, idEngineMRV, sequenceName);
            return keyValue;
        } catch( Exception e) {
            throw new GHException( "Failed to insert into testengine_seq_mrv - " + e.getMessage(), e);
        } finally {
            if( stmt != null) {
                try { stmt.close(); } catch( SQLException e) {
                    Logger.getLogger( OracleDbAgentStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }
        }
    }

    @Override
    protected void insertSequenceTS(Connection conn, long idSequenceMRV) throws GHException {
        PreparedStatement stmt = null;
        // One StatHolder supplies both sets of figures: index 0 of the duration getters fills the
        // plain duration columns, and index 1 fills the _fail columns.
        StatHolder stats = m_stats.getSequenceStats();
        try {
            stmt = conn.prepareStatement( "insert into testengine_seq_ts (idx, testengine_seq_mrv_id, execution_id, time, avg_duration, max_duration, min_duration, avg_duration_fail, max_duration_fail, min_duration_fail, rate_started, rate_completed) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            stmt.setLong( 1, 0);
            stmt.setLong( 2, idSequenceMRV);
            stmt.setLong( 3, m_stats.getTestInstanceId());
            stmt.setLong( 4, m_stats.getTimestamp());
            stmt.setLong( 5, stats.getDurationAverage1( 0));
            stmt.setLong( 6, stats.getDurationMaximum( 0));
            stmt.setLong( 7, stats.getDurationMinimum( 0));
            stmt.setLong( 8, stats.getDurationAverage1( 1));
            stmt.setLong( 9, stats.getDurationMaximum( 1));
            stmt.setLong( 10, stats.getDurationMinimum( 1));

            // The sample duration is divided by 1000d before it is used as the divisor of both
            // rates, so a value of 5000 becomes 5.0; both rates go through safeDivide rather than
            // plain division.
            double sampleDuration = m_stats.getSampleDuration() / 1000d;
            double startRate = safeDivide( stats.getTotalStarted(), sampleDuration);
            stmt.setDouble( 11, startRate);

            double endRate = safeDivide( stats.getTotalEnded(), sampleDuration);
            stmt.setDouble( 12, endRate);

            stmt.executeUpdate();
        } catch( Exception e) {
            throw new GHException( "Failed to insert into engine sequence time series table - " + e.getMessage());
        } finally {
            if( stmt != null) {
                try { stmt.close(); } catch( SQLException e) {
                    Logger.getLogger( OracleDbAgentStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * For each StatHolder from getTransactionStats, writes its transaction MRV row (found or
     * created) and then a time-series row, all on the same connection. An empty array writes
     * nothing, and a failure stops the loop after the earlier rows have already been executed.
     */
    @Override
    protected void insertTransaction(Connection conn, long idEngineMRV) throws GHException {
        StatHolder[] transStats = m_stats.getTransactionStats();
        for( StatHolder stats : transStats) {
            String transName = stats.getName();
            long idTransMRV = X_insertTransMRV( conn, idEngineMRV, transName);
            X_insertTransTS( conn, stats, idTransMRV);
        }
    }

    /**
     * Resolves a transaction MRV id keyed by engine MRV id and transaction name, using the same
     * cache, select and insert order, and the same caching of the result, as insertSequenceMRV.
     */
    private long X_insertTransMRV( Connection conn, long idEngineMRV, String transName) throws GHException {
        long keyValue = m_keyMgr.get( "testengine_trans_mrv", idEngineMRV, transName);
        if( keyValue != -1) {
            return keyValue;
        }

        keyValue = X_selectTransMRV( conn, idEngineMRV, transName);
        if( keyValue != -1) {
            m_keyMgr.put( "testengine_trans_mrv", keyValue, idEngineMRV, transName);
            return keyValue;
        }

        PreparedStatement stmt = null;
        try {
            stmt = X_prepareCallable( conn, "insert into testengine_trans_mrv (testengine_engine_mrv_id, trans_name, time) values (?, ?, ?)");

            stmt.setLong( 1, idEngineMRV);
            stmt.setString( 2, transName);
            stmt.setLong( 3, 0);

            stmt.executeUpdate();
            keyValue = getGeneratedKey( stmt, 1);
            m_keyMgr.put( "testengine_trans_mrv", keyValue, idEngineMRV, transName);
            return keyValue;
        } catch( Exception e) {
            throw new GHException( "Failed to insert into table: testengine_trans_mrv - " + e.getMessage());
        } finally {
            if( stmt != null) {
                try { stmt.close(); } catch( SQLException e) {
                    Logger.getLogger( OracleDbAgentStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Builds one transaction time-series row; its four rates share one divisor, the sample
     * duration divided by 1000d.
     */
    private void X_insertTransTS( Connection conn, StatHolder stats, long idTransMRV) throws GHException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement( "insert into testengine_trans_ts (idx, testengine_trans_mrv_id, execution_id, time, avg_duration, max_duration, min_duration, avg_duration_fail, max_duration_fail, min_duration_fail, rate_started, rate_passed, rate_failed, rate_timeout) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            stmt.setLong( 1, 0);
            stmt.setLong( 2, idTransMRV);
            stmt.setLong( 3, m_stats.getTestInstanceId());
            stmt.setLong( 4, m_stats.getTimestamp());
            stmt.setLong( 5, stats.getDurationAverage1( 0));
            stmt.setLong( 6, stats.getDurationMaximum( 0));
            stmt.setLong( 7, stats.getDurationMinimum( 0));
            stmt.setLong( 8, stats.getDurationAverage1( 1));
            stmt.setLong( 9, stats.getDurationMaximum( 1));
            stmt.setLong( 10, stats.getDurationMinimum( 1));
            double sampleInterval = m_stats.getSampleDuration() / 1000d;
            double rate = safeDivide( stats.getTotalStarted(), sampleInterval);
            stmt.setDouble( 11, rate);

            // getTotalResult indexes 0, 1 and 2 go to rate_passed, rate_failed and rate_timeout in
            // that order, so changing the index order would put counts into the wrong columns.
            rate = safeDivide( stats.getTotalResult( 0), sampleInterval);
            stmt.setDouble( 12, rate);

            rate = safeDivide( stats.getTotalResult( 1), sampleInterval);
            stmt.setDouble( 13, rate);

            rate = safeDivide( stats.getTotalResult( 2), sampleInterval);
            stmt.setDouble( 14, rate);
            stmt.executeUpdate();
        } catch( Exception e) {
            throw new GHException( "Failed to insert into engine sequence time series table - " + e.getMessage());
        } finally {
            if( stmt != null) {
                try { stmt.close(); } catch( SQLException e) {
                    Logger.getLogger( OracleDbAgentStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Returns the id of the first row that matches the URL, or -1 when there is none, which is the
     * same miss value the callers check against the cache.
     */
    private long X_selectEngineMRV( Connection conn, String agentURL) throws GHException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement( "select id from testengine_engine_mrv where url=?");
            stmt.setString( 1, agentURL);
            ResultSet rs = stmt.executeQuery();
            if( rs == null) {
                return -1;
            }

            if( !rs.next()) {
                return -1;
            }

            return rs.getLong(1);
        } catch( Exception e) {
            throw new GHException( "Failed to select from table testengine_engine_mrv for agent: " + agentURL + " - " + e.getMessage(), e);
        } finally {
            // Under JDBC, closing the statement also closes the ResultSet it produced, so rs needs
            // no separate close here.
            if( stmt != null) {
                try { stmt.close(); } catch( SQLException e) {
                    Logger.getLogger( OracleDbAgentStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Looks up a sequence MRV id by engine MRV id and sequence name, and returns -1 when no row
     * matches.
     */
    private long X_selectSequenceMRV( Connection conn, Long idEngineMRV, String sequenceName) throws GHException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement( "select id from testengine_seq_mrv where testengine_engine_mrv_id=? and seq_name=?");
            stmt.setLong( 1, idEngineMRV);
            stmt.setString( 2, sequenceName);
            ResultSet rs = stmt.executeQuery();
            if( rs == null) {
                return -1;
            }

            if( !rs.next()) {
                return -1;
            }

            return rs.getLong(1);
        } catch( Exception e) {
            throw new GHException( "Failed to select sequence row from table testengine_seq_mrv for sequence: " + sequenceName + " - " + e.getMessage(), e);
        } finally {
            if( stmt != null) {
                try { stmt.close(); } catch( SQLException e) {
                    Logger.getLogger( OracleDbAgentStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Transaction counterpart of the lookup above: it matches on engine MRV id and transaction
     * name and returns -1 when nothing matches.
     */
    private long X_selectTransMRV(Connection conn, long idEngineMRV, String transName) throws GHException {
        PreparedStatement stmt = null;
        try {

            stmt = conn.prepareStatement( "select id from testengine_trans_mrv where testengine_engine_mrv_id=? and trans_name=?");
            stmt.setLong( 1, idEngineMRV);
            stmt.setString( 2, transName);
            ResultSet rs = stmt.executeQuery();
            if( rs == null) {
                return -1;
            }

            if( !rs.next()) {
                return -1;
            }

            return rs.getLong(1);
        } catch( Exception e) {
            throw new GHException( "Failed to select id from testengine_trans_mrv, transactionName" + transName + " - " + e.getMessage());
        } finally {
            if( stmt != null) {
                try { stmt.close(); } catch( SQLException e) {
                    Logger.getLogger( OracleDbAgentStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Used only for the MRV inserts, whose new ids are needed; the time-series inserts use plain
     * prepareStatement because their keys are never read.
     */
    private PreparedStatement X_prepareCallable(Connection conn, String sql) throws SQLException {
        return conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }

    /**
     * Reads the first column of the first generated-key row; an insert that reports no key throws
     * SQLException, which the calling method wraps in GHException.
     */
    private long getGeneratedKey( PreparedStatement stmt, int colNum) throws SQLException {
        ResultSet rs = null;
        try {
            rs = stmt.getGeneratedKeys();
            if( !rs.next()) {
                throw new SQLException( "Failed to retrieve id after insert.");
            }

            return rs.getLong( 1);
        } finally {
            if( rs != null) {
                rs.close();
            }
        }

    }
}
