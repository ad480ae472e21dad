package com.talnoro.ghTester.performance.db;

import com.talnoro.ghTester.performance.stats.AgentDBStats;
import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

/**
 * Worker for AgentStatsWorkItems retrieved from a DB queue.
 */
public abstract class DbAgentStatsWorkItem implements Callable<Long> {
	
	/**
	 * The three table names below are shared with subclasses that build the insert SQL.
	 */
	protected static final String ENGINE_MRV_TBL = "testengine_engine_mrv";
	protected static final String SEQ_MRV_TBL = "testengine_seq_mrv";
	protected static final String TRANS_MRV_TBL = "testengine_trans_mrv";
	
	protected final AgentDBStats m_stats;
	protected DbKeyManager m_keyMgr;
	protected DataSource m_dbPool;
	
	/**
	 * 
	 * @param keyMgr the key manager
	 * @param pool the data source pool
	 * @param agentStats the agent stats
	 */
	public DbAgentStatsWorkItem(DbKeyManager keyMgr, DataSource pool, AgentDBStats agentStats) {
		m_keyMgr = keyMgr;
		m_dbPool = pool;
		m_stats = agentStats;
	}
	
	/**
	 * Do the work.
	 * @return the result of the work
	 * @throws Exception 
	 */
	@Override
	public Long call() throws Exception {
		// Wraps the work so any failure is logged to stderr and rethrown unwrapped to whoever runs
		// this Callable.
		try {
			agentStats();
		} catch (Throwable t) {
			// A GHException caused by InterruptedException means this worker was interrupted, so
			// the thread's interrupt flag is restored for the executor to see.
			if (t instanceof GHException && t.getCause() instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			System.err.println(t);
			// Errors pass through unchanged; any other Throwable reaching here is treated as an
			// Exception, which call() declares.
			if (t instanceof Error) throw (Error) t;
			throw (Exception) t;
		}
		// The result is always null, so a Future holding it reports only success or failure.
		return null;
	}
	
	/**
	 * Store the stats in the database.
	 * @throws GHException
	 */
	protected void agentStats() throws GHException {
		long idEngine;
		long idSequence;
		Connection conn = null;
		
		try {		
			// All five inserts share this one connection. Keep the order: the engine id feeds the
			// later inserts, and the sequence id feeds insertSequenceTS.
			conn = m_dbPool.getConnection();
			//INSERT into testengine_engine_mrv
			idEngine = insertEngineMRV(conn);
			//INSERT into testengine_engine_ts
			insertEngineTS(conn, idEngine);
			//INSERT into testengine_seq_mrv
			idSequence = insertSequenceMRV(conn, idEngine);
			//INSERT into testengine_seq_ts
			insertSequenceTS(conn, idSequence);
			//INSERT into testengine_trans_mrv
			insertTransaction(conn, idEngine);
			
		} catch (SQLException exception) {
			// Only JDBC failures are wrapped here; GHExceptions from the insert steps propagate as
			// they are.
			throw new GHException(exception);
		} finally {
			if (conn != null)
				try {
					// Close failures are ignored so they cannot hide an exception already in
					// flight.
					conn.close();
				} catch (SQLException ex) {
				}
		}
	}
	
	/**
	 * Divide, returning 0 when the divisor is 0.
	 * 
	 * @param dividend
	 * @param divisor
	 * @return the result
	 */
	protected final double safeDivide(double dividend, double divisor){
		// For example, safeDivide(5, 2) gives 2.5 and safeDivide(5, 0) gives 0.
		return (divisor == 0 ? 0 : dividend / divisor);
	}
	
	protected abstract long insertEngineMRV(Connection conn) throws GHException;
	
	protected abstract void insertEngineTS(Connection conn, long idEngine) throws GHException;
	
	protected abstract long insertSequenceMRV(Connection conn, long idEngine) throws GHException;
	
	protected abstract void insertSequenceTS(Connection conn, long idSequence) throws GHException;
	
	protected abstract void insertTransaction(Connection conn, long idEngine) throws GHException;
	
}
