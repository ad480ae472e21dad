package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.performance.db.DbAgentStatsWorkItem;
import com.talnoro.ghTester.performance.db.DbKeyManager;
import com.talnoro.ghTester.performance.stats.AgentDBStats;
import com.talnoro.ghTester.performance.stats.StatHolder;
import com.talnoro.utils.throwable.GHException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Oracle form of the agent statistics writer. Each "mrv" row takes its id from a sequence's
 * nextval, and the new id is read back through a PL/SQL RETURNING clause. Every key is cached in
 * m_keyMgr, so repeated samples skip the table lookup.
 */
public class OracleDbAgentStatsWorkItem extends DbAgentStatsWorkItem {

	OracleDbAgentStatsWorkItem(DbKeyManager keyMgr, DataSource pool, AgentDBStats agentStats) {
		super(keyMgr, pool, agentStats);
	}
	
	/// protected methods

	/**
	 * If an entry doesn't exist for this agent it will be inserted, otherwise return the id of the found entry
	 * @param conn
	 * @return The pk of the agent (url) passed in this class' ctor
	 * @throws GHException
	 */
	@Override
	protected long insertEngineMRV(Connection conn) throws GHException {
		String agentURL = m_stats.getAgentURL();
		
		// check cache before hitting the db
		long keyValue = m_keyMgr.get("testengine_engine_mrv", agentURL);
		// -1L means "not found" for both the cache and X_selectEngineMRV, so no real key may take
		// that value. Lookup order is cache, then select, then insert.
		if (keyValue != -1L) return keyValue;
		
		// check if this agent url was used before
		keyValue = X_selectEngineMRV(conn, agentURL);
		// A row found by url is cached as well, so the select runs once per agent url while the
		// cache holds the key.
		if (keyValue != -1L) {
			m_keyMgr.put("testengine_engine_mrv", keyValue, agentURL);
			return keyValue;
		}
		
		// ok, wasn't found so insert a new row
		CallableStatement stmt = null;
		try {
			// build statement
			String sql="insert into testengine_engine_mrv (id, url, time) values (testengine_engine_mrv_seq.nextval, ?, ?)";
			// The out parameter comes after the two bound values (url, time), so it is index 3.
			// X_prepareCallable appends it after the insert.
			int retParamIdx = 3;
			stmt=X_prepareCallable(conn, sql, retParamIdx);
			stmt.setString(1, agentURL);
			// The mrv row's time column is always written as 0 here. Sample timestamps go only
			// into the ts rows.
			stmt.setLong(2, 0);
			
			// run it and return the primary key
			stmt.executeUpdate();
			keyValue = stmt.getLong(retParamIdx);
			
			// The key is cached only after executeUpdate and getLong succeed, so a failed insert
			// leaves no key in the cache.
			m_keyMgr.put("testengine_engine_mrv", keyValue, agentURL);
		} catch (Exception e) {
			throw new GHException("Failed to insert into testengine_engine_mrv for agent: "+agentURL+" - "+e.getMessage(), e);
		} finally {
			// A failure to close is only logged, so it cannot replace the exception thrown from
			// the try block or the key being returned.
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.getLogger(OracleDbAgentStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
		}
		
		return keyValue;
	}

	/**
	 * Save the details of a snapshot of the agent statistics
	 * 
	 * @param conn
	 * @param idEngineMRV
	 * @throws GHException
	 */
	@Override
	protected void insertEngineTS(Connection conn, long idEngineMRV) throws GHException {
		PreparedStatement stmt = null;
		try {
			// create and run statement
			String sql = "insert into testengine_engine_ts (idx, testengine_engine_mrv_id, execution_id, time, db_writes, thread_pool_usage, threads_used, memory_usage, memory_used) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
			stmt = conn.prepareStatement(sql);
			// idx is always bound as 0 here. No sequence fills it in this insert.
			stmt.setLong(1, 0);
			// idEngineMRV must be the key returned by insertEngineMRV, because the ts row points
			// at that mrv row.
			stmt.setLong(2, idEngineMRV);
			stmt.setLong(3, m_stats.getTestInstanceId());
			stmt.setLong(4, m_stats.getTimestamp());
			stmt.setLong(5, m_stats.getPendingDBWrites());
			stmt.setDouble(6, m_stats.getThreadUsage());
			stmt.setLong(7, m_stats.getThreadsUsed());
			stmt.setDouble(8, m_stats.getMemoryUsage());
			stmt.setLong(9, m_stats.getMemoryUsed());
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new GHException("Failed to insert into engine time series - "+e.getMessage(), e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.getLogger(OracleDbAgentStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
		}
	}

	
	/**
	 * If an entry doesn't exist for this sequence it will be inserted, otherwise return the id of the found entry
	 * 
	 * @param conn
	 * @param idEngineMRV
	 * @return The pk for the sequence mrv entry
	 * @throws GHException
	 */
	@Override
	protected long insertSequenceMRV(Connection conn, long idEngineMRV) throws GHException {
		// The cache and select key is the engine id plus the sequence name, so the same name under
		// two agents gives two rows.
		String sequenceName = m_stats.getSequenceStats().getName();
		
		// check cache before hitting the db
		long keyValue = m_keyMgr.get("testengine_seq_mrv", idEngineMRV, sequenceName);
		if (keyValue != -1L) return keyValue;
		
		// check if this sequence was saved before
		keyValue = X_selectSequenceMRV(conn, idEngineMRV, sequenceName);
		if (keyValue != -1L) {
			m_keyMgr.put("testengine_seq_mrv", keyValue, idEngineMRV, sequenceName);
			return keyValue;
		}
		
		// ok, wasn't found so insert a new row
		CallableStatement stmt = null;
		try {
			// build statement
			String sql="insert into testengine_seq_mrv (id, testengine_engine_mrv_id, seq_name, time) values (testengine_seq_mrv_seq.nextval, ?, ?, ?)";
			// Three bound values (engine id, name, time) put the returned id at index 4.
			int retParamIdx = 4;
			stmt=X_prepareCallable(conn, sql, retParamIdx);
			stmt.setLong(1, idEngineMRV);
			stmt.setString(2, sequenceName);
			stmt.setLong(3, 0);
			
			// run it and return the primary key
			stmt.executeUpdate();
			keyValue = stmt.getLong(retParamIdx);
			
			m_keyMgr.put("testengine_seq_mrv", keyValue, idEngineMRV, sequenceName);
		} catch (Exception e) {
			throw new GHException("Failed to insert into testengine_seq_mrv for sequnce: "+sequenceName+" - "+e.getMessage(), e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.getLogger(OracleDbAgentStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
		}
		
		return keyValue;
	}

	/**
	 * Save the snapshot of the sequence stats
	 * 
	 * @param conn
	 * @param idSequenceMRV
	 * @throws GHException
	 */
	@Override
	protected void insertSequenceTS(Connection conn, long idSequenceMRV) throws GHException {
		PreparedStatement stmt = null;
		StatHolder stats = m_stats.getSequenceStats();
		try {
			// create and run statement
			String sql = "insert into testengine_seq_ts (idx, testengine_seq_mrv_id, execution_id, time, avg_duration, max_duration, min_duration, avg_duration_fail, max_duration_fail, min_duration_fail, rate_started, rate_completed) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, 0);
			stmt.setLong(2, idSequenceMRV);
			stmt.setLong(3, m_stats.getTestInstanceId());
			stmt.setLong(4, m_stats.getTimestamp());
			// Index 0 fills the plain duration columns and index 1 fills the *_fail columns. The
			// transaction ts insert uses the same layout.
			stmt.setLong(5, stats.getDurationAverage1(0));
			stmt.setLong(6, stats.getDurationMaximum(0));
			stmt.setLong(7, stats.getDurationMinimum(0));
			stmt.setLong(8, stats.getDurationAverage1(1));
			stmt.setLong(9, stats.getDurationMaximum(1));
			stmt.setLong(10, stats.getDurationMinimum(1));
			// The sample duration is in milliseconds and the rates are per second. For example,
			// 500 started over 2000 ms gives 500 / 2.0 = 250.0.
			double sampleDuration = m_stats.getSampleDuration() / 1000d;
			double startRate = safeDivide(stats.getTotalStarted(), sampleDuration);
			stmt.setDouble(11, startRate);
			double endRate = safeDivide(stats.getTotalEnded(), sampleDuration);
			stmt.setDouble(12, endRate);
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new GHException("Failed to insert into engine sequence time series table - "+e.getMessage());
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.getLogger(OracleDbAgentStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
		}
	}
	
	/**
	 * Iterate over all transactions in this sample and save to db
	 * 
	 * @param conn
	 * @param idEngineMRV
	 * @throws GHException
	 */
	@Override
	protected void insertTransaction(Connection conn, long idEngineMRV) throws GHException {
		// Each transaction gets its mrv key before its ts row is written, because the ts row
		// references it. An empty array writes nothing.
		StatHolder[] transStats = m_stats.getTransactionStats();
		
		// for each transaction, create/select an mrv record and insert a time series record into the db
		for (StatHolder stats : transStats) {
			String transName = stats.getName();
			
			// create/select an mrv record
			long idTransMRV = X_insertTransMRV(conn, idEngineMRV, transName);
			
			// insert a ts record
			X_insertTransTS(conn, stats, idTransMRV);
		}
	}
	
	/**
	 * Create (if doesn't already exist) the mrv record for this transaction name
	 * 
	 * @param conn
	 * @param idEngineMRV
	 * @param transName
	 * @return The pk for the transaction mrv entry
	 * @throws GHException
	 */
	private long X_insertTransMRV(Connection conn, long idEngineMRV, String transName) throws GHException {
		// check cache before hitting the db
		long keyValue = m_keyMgr.get("testengine_trans_mrv", idEngineMRV, transName);
		if (keyValue != -1L) return keyValue;
		
		// check if this transaction was saved before
		keyValue = X_selectTransMRV(conn, idEngineMRV, transName);
		if (keyValue != -1L) {
			m_keyMgr.put("testengine_trans_mrv", keyValue, idEngineMRV, transName);
			return keyValue;
		}
		
		// ok, wasn't found so insert a new row
		CallableStatement stmt = null;
		try {
			// build statement
			String sql="insert into testengine_trans_mrv (id, testengine_engine_mrv_id, trans_name, time) values (testengine_trans_mrv_seq.nextval, ?, ?, ?)";
			// Three bound values (engine id, name, time) put the returned id at index 4.
			int retParamIdx = 4;
			stmt=X_prepareCallable(conn, sql, retParamIdx);
			stmt.setLong(1, idEngineMRV);
			stmt.setString(2, transName);
			stmt.setLong(3, 0);
			
			// run it and return the primary key
			stmt.executeUpdate();
			keyValue = stmt.getLong(retParamIdx);
			
			m_keyMgr.put("testengine_trans_mrv", keyValue, idEngineMRV, transName);
		} catch (Exception e) {
			throw new GHException("Failed to insert into table: testengine_trans_mrv - "+e.getMessage());
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.getLogger(OracleDbAgentStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
		}
		
		return keyValue;
	}
	
	/**
	 * Save the statistics for the transaction defined in idTransMRV, stats
	 * 
	 * @param conn
	 * @param stats
	 * @param idTransMRV
	 * @throws GHException
	 */
	private void X_insertTransTS(Connection conn, StatHolder stats, long idTransMRV) throws GHException {
		
		PreparedStatement stmt = null;
		try {
			// create and run statement
			String sql= "insert into testengine_trans_ts (idx, testengine_trans_mrv_id, execution_id, time, avg_duration, max_duration, min_duration, avg_duration_fail, max_duration_fail, min_duration_fail, rate_started, rate_passed, rate_failed, rate_timeout) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, 0);
			stmt.setLong(2, idTransMRV);
			stmt.setLong(3, m_stats.getTestInstanceId());
			stmt.setLong(4, m_stats.getTimestamp());
			stmt.setLong(5, stats.getDurationAverage1(0));
			stmt.setLong(6, stats.getDurationMaximum(0));
			stmt.setLong(7, stats.getDurationMinimum(0));
			stmt.setLong(8, stats.getDurationAverage1(1));
			stmt.setLong(9, stats.getDurationMaximum(1));
			stmt.setLong(10, stats.getDurationMinimum(1));
			// Milliseconds become seconds, so every rate below is per second.
			double sampleInterval = m_stats.getSampleDuration() / 1000d;
			double rate = safeDivide(stats.getTotalStarted(), sampleInterval);
			stmt.setDouble(11, rate);
			// Result indexes 0, 1 and 2 fill rate_passed, rate_failed and rate_timeout, in that
			// order.
			rate = safeDivide(stats.getTotalResult(0), sampleInterval);
			stmt.setDouble(12, rate);
			rate = safeDivide(stats.getTotalResult(1), sampleInterval);
			stmt.setDouble(13, rate);
			rate = safeDivide(stats.getTotalResult(2), sampleInterval);
			stmt.setDouble(14, rate);
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new GHException("Failed to insert into engine sequence time series table - "+e.getMessage());
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.getLogger(OracleDbAgentStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
		}
	}
	
	/**
	 * Returns the id of the first row whose url matches, or -1L when none does. Closing the
	 * statement also closes its result set.
	 */
	private long X_selectEngineMRV(Connection conn, String agentURL) throws GHException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("select id from testengine_engine_mrv where url=?");
			stmt.setString(1, agentURL);
			ResultSet rs = stmt.executeQuery();
			if (rs!=null && rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			throw new GHException("Failed to select from table testengine_engine_mrv for agent: "+agentURL+" - "+e.getMessage(), e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.getLogger(OracleDbAgentStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
		}
		return -1L;
	}
	
	/**
	 * Matches on the engine id and sequence name pair. Only the first row is read, and -1L is
	 * returned when there is no row.
	 */
	private long X_selectSequenceMRV(Connection conn, Long idEngineMRV, String sequenceName) throws GHException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("select id from testengine_seq_mrv where testengine_engine_mrv_id=? and seq_name=?");
			stmt.setLong(1, idEngineMRV);
			stmt.setString(2, sequenceName);
			ResultSet rs = stmt.executeQuery();
			if (rs!=null && rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			throw new GHException("Failed to select sequence row from table testengine_seq_mrv for sequence: "+sequenceName+" - "+e.getMessage(), e);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.getLogger(OracleDbAgentStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
		}
		return -1L;
	}
	
	/**
	 * Matches on the engine id and transaction name pair. Only the first row is read, and -1L is
	 * returned when there is no row.
	 */
	private long X_selectTransMRV(Connection conn, long idEngineMRV, String transName) throws GHException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("select id from testengine_trans_mrv where testengine_engine_mrv_id=? and trans_name=?");
			stmt.setLong(1, idEngineMRV);
			stmt.setString(2, transName);
			ResultSet rs = stmt.executeQuery();
			if (rs!=null && rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			throw new GHException("Failed to select id from testengine_trans_mrv, transactionName"+transName+" - "+e.getMessage());
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					Logger.getLogger(OracleDbAgentStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
		}
		return -1L;
	}
	
	/**
	 * Wraps the insert in an anonymous PL/SQL block so the sequence-generated id comes back as an
	 * out parameter. retParamIdx must be one more than the number of ? in sql.
	 */
	private CallableStatement X_prepareCallable(Connection conn, String sql, int retParamIdx) throws SQLException {
		CallableStatement stmt = conn.prepareCall("begin " + sql + " returning id into ?; end;");
		stmt.registerOutParameter(retParamIdx, Types.INTEGER);
		return stmt;
	}
}
