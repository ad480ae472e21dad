/*
 * Polls the database for the log measurement counter ids used by one execution and tells listeners
 * about each id not seen before. startPolling and stopPolling start and stop the base-class timer.
 * runUpdate performs one poll and logs a GHException or SQLException instead of throwing it. Each
 * poll borrows a pooled connection, reads the distinct counter-id columns for the execution and
 * looks up the name of each new id. It records every id in a map kept across polls, so each
 * counter is announced once per updater.
 */
package com.talnoro.ghviewer.dictionary.update;

import com.talnoro.ghTester.performance.db.LogMeasurementDbUtils;
import com.talnoro.ghviewer.dictionary.ISQLHandler;
import com.talnoro.ghviewer.plugins.logvalue.LogMeasurementMetaData;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultLogMeasurementCounterUpdater extends AbstractUpdateController implements LogMeasurementCounterUpdater {
	/**
	 * Counter ids already announced, mapped to their looked-up names. The map only grows, which
	 * stops an id from being announced twice.
	 */
	private final Map<Integer, String> m_counterIds = new HashMap<Integer, String>();
	/**
	 * Execution id bound into the where clause of the poll query.
	 */
	private final long m_instanceId;
	private final DbConnectionPool m_conPool;
	
	/**
	 * All access is synchronized on the set itself, so an add or remove waits for any notification
	 * in progress. Adding a listener that is already present returns false.
	 */
	private final Set<LogMeasurementCounterUpdateListener> m_listeners = new HashSet<LogMeasurementCounterUpdateListener>();
	
	public DefaultLogMeasurementCounterUpdater(ISQLHandler sqlHandler, long pollingMillis, long instanceId, DbConnectionPool conPool) {
		super(sqlHandler, pollingMillis);
		m_instanceId = instanceId;
		m_conPool = conPool;
	}

	public void runUpdate() {
		try {
			X_poll();
		} catch (GHException e) {
			Logger.getLogger(DefaultLogMeasurementCounterUpdater.class.getName()).log(Level.SEVERE, null, e);
		} catch (SQLException e) {
			Logger.getLogger(DefaultLogMeasurementCounterUpdater.class.getName()).log(Level.SEVERE, null, e);
		}
	}

	@Override
	public void startPolling() {
		startTimer();
	}

	@Override
	public void stopPolling() {
		stopTimer();
	}
	
	@Override
	public boolean addListener(LogMeasurementCounterUpdateListener lmcul) {
		synchronized (m_listeners) {
			return m_listeners.add(lmcul);
		}
	}
	
	public boolean removeListener(LogMeasurementCounterUpdateListener lmcul) {
		synchronized (m_listeners) {
			return m_listeners.remove(lmcul);
		}
	}
	
	/**
	 * poll for existing log measurement counters
	 * @throws GHException
	 * @throws SQLException
	 */
	private void X_poll() throws GHException, SQLException {
		
		Connection con = m_conPool.getConnection();
		PreparedStatement statement = null;
		try {
			// get number of distinct counters
			final LogMeasurementMetaData metaData = LogMeasurementDbUtils.getLogMeasurementMetaData(con);
			
			StringBuilder fromString = new StringBuilder();
			// Adds one select column per supported counter. With 3 counters the text is "
			// CTR_ID_1,  CTR_ID_2,  CTR_ID_3, ". At least one counter is required, because an
			// empty builder makes deleteCharAt throw StringIndexOutOfBoundsException.
			for (int i = 1; i <= metaData.getDbSupportedCounters(); i++) {
				fromString.append(" CTR_ID_" + i + ", ");
			}
			
			// Removes the last comma but keeps the trailing space, so the column list joins "from"
			// correctly: "... CTR_ID_3 from LOGMEASUREMENT_TS".
			fromString.deleteCharAt(fromString.length() - 2);
			
			// get the distinct counters that will be part of this instance.
			String sql = "select distinct" + fromString.toString() + "from LOGMEASUREMENT_TS where execution_id=?";
			statement = con.prepareStatement(sql);
			statement.setLong(1, m_instanceId);
			
			ResultSet results = statement.executeQuery();
			
			// Each distinct row holds one value per counter column, and result column i
			// corresponds to CTR_ID_i.
			while (results.next()) {
				for (int i = 1; i <= metaData.getDbSupportedCounters(); i++) {
					Integer counterId = results.getInt(i);
					// Ids of zero or less are skipped. getInt returns 0 for SQL NULL, so empty
					// counter columns never produce an event.
					if ((counterId > 0) && !m_counterIds.containsKey(counterId)) {
						// A fresh one-entry map for each new id means listeners get one event per
						// counter rather than one batch per poll.
						Map<Integer, String> tmpMap = new HashMap<Integer, String>();
						// The name is null when counter_details has no row for the id, and that
						// null is still stored and sent.
						String name = X_lookupNameFromCounterId(counterId, con);
						m_counterIds.put(counterId, name);
						tmpMap.put(counterId, name);
						X_fireCounterAddedEvent(tmpMap);
					}
				}
				
			}
			
		}
		finally {
			// Closing the statement also closes its result set. The connection is handed back to
			// the pool instead of being closed.
			if (statement != null) {
				statement.close();
			}
			
			if (con != null) {
				m_conPool.releaseConnection(con);
			}
		}
		
	}

	/**
	 * Wraps the map as read-only and calls every listener on the polling thread while holding the
	 * listener lock, so a slow listener delays the poll.
	 */
	private void X_fireCounterAddedEvent(Map<Integer, String> updatedCounters) {
		final LogMeasurementCounterEvent evt = new LogMeasurementCounterEvent(Collections.unmodifiableMap(updatedCounters));
		synchronized (m_listeners) {
			for (LogMeasurementCounterUpdateListener listener : m_listeners) {
				listener.onLogMeasurementCounterAdded(evt);
			}
		}
	}
	
	/**
	 * lookup the name of the counter with the given id
	 * 
	 * @param counterId the id of the counter
	 * @param con the connection to query with
	 * @return the counter name, or null if not found
	 * @throws SQLException 
	 */
	private String X_lookupNameFromCounterId(Integer counterId, Connection con) throws SQLException {
		
		String name = null;
		
		// A null connection returns null without running a query.
		if (con != null) {
			PreparedStatement stmt = null;
			
			try {
				stmt = con.prepareStatement("select name from counter_details where id = ?");
				stmt.setInt(1, counterId);
				ResultSet results = stmt.executeQuery();
				
				// Only the first matching row is used.
				if (results != null && results.next()) {
					name = results.getString(1);
				}	
			}
			finally {
				if (stmt != null) {
					stmt.close();
				}
			}
		}
		
		return name;
	}

}
