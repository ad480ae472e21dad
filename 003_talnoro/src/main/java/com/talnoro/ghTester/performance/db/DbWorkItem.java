/*
 * A unit of database work run as a Callable<Long>, whose call() dispatches on the item type set by
 * setType or setParams. For DT_START it looks up the dt key in the shared key manager, creates and
 * caches a new entry when none is found, then returns the key of a new history entry. The other
 * types run their stats hooks and return null.
 */
package com.talnoro.ghTester.performance.db;

import com.talnoro.utils.throwable.GHException;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.sql.DataSource;

public abstract class DbWorkItem implements Callable<Long> {
	
	public enum ItemType { DT_START, AGENT_STATS, MEASUREMENT_STATS };

	protected DbKeyManager m_keyMgr;
	protected DataSource m_dbPool;
	/**
	 * For DT_START, index 0 is a Future<Long> execution ID, index 1 the name, and index 2 the
	 * agent URL passed to getNextDtHistoryID.
	 */
	protected Object[] m_sqlParams;
	protected ItemType m_type;
	
	public DbWorkItem(DbKeyManager keyMgr, DataSource pool) {
		m_keyMgr = keyMgr;
		m_dbPool = pool;
	}
	
	public void setType(ItemType type) {
		m_type = type;
	}
	
	public void setParams(ItemType type, Object... params) {
		m_sqlParams = params;
		m_type = type;
	}
	
	@Override
	public Long call() throws Exception {
		Long key = null;
		try {
			switch (m_type) {
			case DT_START:
				Future<Long> execution_id = (Future<Long>)m_sqlParams[0];
				String name = (String)m_sqlParams[1];
				// get() blocks until the execution ID future completes. A result of -1 means the
				// key manager holds no dt key for this name and execution.
				key = m_keyMgr.get("dt", name, execution_id.get());
				if (key.longValue() == -1) {
					// this is a new Dt entry so add it to the database and also get the resultant key
					key = getNextDtID(execution_id, name);
					// put the key into the cache
					m_keyMgr.put("dt", key, name, execution_id);
				}
				// create a dt history entry and carry its key
				key = getNextDtHistoryID(key, (String)m_sqlParams[2]);
				break;
			case AGENT_STATS:
				agentStats();
				break;
			case MEASUREMENT_STATS:
				measurementStats();
				break;
			}
		} catch (Throwable t) {
			// Restores the interrupt flag when the failure wraps an InterruptedException, then
			// rethrows the original Error or Exception so the Future reports it. A null m_type
			// also ends up here as a NullPointerException.
			if (t instanceof GHException && t.getCause() instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			stderr(t);
			if (t instanceof Error) {
				throw (Error)t;
			} else {
				throw (Exception)t;
			}
		}
		return key;
	}
	
	/**
	 * These hooks return 0 or do nothing here, so DT_START yields 0 unless a subclass overrides
	 * them.
	 */
	protected long getNextDtID(Future<Long> execution_id, String name) throws Exception {
		return 0;
	}
	
	protected Long getNextDtHistoryID(long dt_fk, String agentURL) throws GHException {
		return 0L;
	}
	
	protected void agentStats() throws GHException {
		
	}
	
	protected void measurementStats() throws GHException {
		
	}
	
	private void stderr(Throwable e) {
		System.err.println(e);
	}
	
}
