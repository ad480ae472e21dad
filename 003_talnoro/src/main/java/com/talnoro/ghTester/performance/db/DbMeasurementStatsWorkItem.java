package com.talnoro.ghTester.performance.db;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghviewer.plugins.logvalue.LogMeasurementMetaData;
import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Worker for StatsWorkItems retrieved from a DB queue.
 */
public abstract class DbMeasurementStatsWorkItem implements Callable<Long> {
	
	// Column limits of the schema, queried once and shared by all work items.
	protected static Object SYNCHRONISED_OBJ = new Object();
	/**
	 * -1 means the limit has not been read from the schema yet.
	 */
	protected static int MAX_NUM_ATTRIBUTES = -1;
	protected static int MAX_NUM_COUNTERS = -1;
	protected static int MAX_NUM_STRINGCOUNTERS = -1;
	
	protected final long m_timestamp;
	protected final long m_instanceId;
	protected final List<NameValuePair<String, String>> m_attributes;
	protected final List<NameValueType<String, Object>> m_counters;
	protected DbKeyManager m_keyMgr;
	protected DataSource m_dbPool;
	protected Object[] m_sqlParams;
	protected DbWorkItem.ItemType m_type;
	
	/**
	 * 
	 * @param keyMgr the key manager
	 * @param pool the data source pool
	 * @param timestamp the measurement's timestamp
	 * @param instanceId the instance id
	 * @param attributes the attributes
	 * @param counters the counters
	 */
	public DbMeasurementStatsWorkItem(DbKeyManager keyMgr, DataSource pool, long timestamp, long instanceId, List<NameValuePair<String, String>> attributes, List<NameValueType<String, Object>> counters) {
		m_keyMgr = keyMgr;
		m_dbPool = pool;
		m_timestamp = timestamp;
		m_instanceId = instanceId;
		m_attributes = attributes;
		m_counters = counters;
	}
	
	/**
	 * Do the work.
	 * @return the result of the work
	 * @throws Exception 
	 */
	@Override
	public Long call() throws Exception {
		try {
			measurementStats();
		} catch (Throwable t) {
			// A GHException caused by InterruptedException restores the thread's interrupt flag.
			// Errors pass through unchanged, and anything else is rethrown as an Exception.
			if (t instanceof GHException && t.getCause() instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			System.err.println(t);
			if (t instanceof Error) throw (Error) t;
			throw (Exception) t;
		}
		// Always null, so callers learn only success or failure.
		return null;
	}
	
	/**
	 * Store the stats in the database.
	 * @throws GHException
	 */
	protected void measurementStats() throws GHException {
		
		// The limits must be loaded before the checks below. Otherwise they would still be -1 and
		// would reject any non-empty measurement.
		X_queryDBColumns();
		
		// Every limit is checked before anything is written, so an oversized measurement adds no
		// rows.
		if (m_attributes.size() > MAX_NUM_ATTRIBUTES) {
			throw new GHException(MessageFormat.format(GHMessages.DbMeasurementStatsWorkItem_thereAreNotEnoughAttributeSlots, 
					"logmeasurement_ts",
					m_attributes.size(),MAX_NUM_ATTRIBUTES));
		}
		
		int stringCounters = X_getNumStringCounters();
		if (stringCounters > MAX_NUM_STRINGCOUNTERS) {
			throw new GHException(MessageFormat.format(GHMessages.DbMeasurementStatsWorkItem_thereAreNotEnoughCounterSlots,  
					"logmeasurement_mrv",
					stringCounters,MAX_NUM_STRINGCOUNTERS));
		}
		
		int realCounters = X_getNumRealCounters();
		if (realCounters > MAX_NUM_COUNTERS) {
			throw new GHException(MessageFormat.format(GHMessages.DbMeasurementStatsWorkItem_notEnoughCounterSlotsAvailable, 
					"logmeasurement_mrv",
					realCounters, MAX_NUM_COUNTERS));
		}
		
		// The MRV row is resolved first because the time series row stores its id.
		long mrvId = X_retrieveMeasurementMRVid();
		X_insertMeasurementTS(mrvId);
		
	}
	
	/**
	 * Finds, for the application database:
	 *  - the number of attribute table columns
	 *  - the maximum number of counters that the schema can hold (both real and string value types)
	 * 
	 * @throws GHException 
	 */
	private void X_queryDBColumns() throws GHException {
		
		// All instances share this lock. The first caller reads the limits, and later callers wait
		// and then reuse them.
		synchronized (SYNCHRONISED_OBJ) {
			if (MAX_NUM_ATTRIBUTES != -1
					&& MAX_NUM_COUNTERS != -1) {
				return;
			}
			
			Connection cn = null;
			try {
				cn = m_dbPool.getConnection();
				LogMeasurementMetaData metaData = getLogMeasurementMetaData(cn);
				MAX_NUM_ATTRIBUTES = metaData.getDbSupportedAttributes();
				MAX_NUM_COUNTERS = metaData.getDbSupportedCounters();
				MAX_NUM_STRINGCOUNTERS = metaData.getDbSupportedStringCounters();
				
			} catch (Exception e) {
				// The limits stay unset after a failure, so the next work item queries again.
				throw new GHException(MessageFormat.format(GHMessages.DbMeasurementStatsWorkItem_failedToQuery, e.toString()));
			} finally{
				if(cn!=null){
					try {
						cn.close();
					} catch (SQLException e) {
						Logger.getLogger(DbMeasurementStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
					}
				}
			}
		}
	}
	
	/**
	 * Insert time series data into the database.
	 * @param mrvId 
	 * @throws GHException
	 */
	private void X_insertMeasurementTS(long mrvId) throws GHException {
		PreparedStatement ps = null;
		Connection conn = null;
		
		// With no counters no time series row is written, although the MRV row and attribute
		// details already exist by this point.
		if ( m_counters.isEmpty() ) {
			return;
		}
		
		try {
			
			// Obtain number of counters in config
			
			int totalCounters = m_counters.size();
			int numStringCounters = X_getNumStringCounters();
			int numIntCounters = totalCounters - numStringCounters;
			
			long[] ctrIntIds = new long[numIntCounters];
			long[] ctrStringIds = new long[numStringCounters];
			int ctrIntPos = 0;
			int ctrStrPos = 0;
			
			// Real counters are bound before string counters.
			List<NameValueType<String, Object>> stringCounters = new ArrayList<NameValueType<String, Object>>();
			List<NameValueType<String, Object>> realCounters = new ArrayList<NameValueType<String, Object>>();
			
			// Obtain and store ids of current counters
			for(int i = 0; i < totalCounters; i++) {
				NameValueType<String, Object> nameVal = m_counters.get(i);				
				// Counter detail ids are resolved before this method opens its own connection.
				long id = X_retrieveCounterDetailId(nameVal.getName(), nameVal.getType().toString());
				// Splitting the counters keeps each type in its original relative order, which
				// matches the order of the ids.
				if(nameVal.getType() == NameValueType.Type.REAL){
					ctrIntIds[ctrIntPos++] = id;
					realCounters.add(m_counters.get(i));
				} else {
					ctrStringIds[ctrStrPos++] = id;
					stringCounters.add(m_counters.get(i));
				}
			}
			
			// The bind order must match the generated SQL: mrvId, instance id, timestamp, then an
			// id/value pair for each real counter, then one for each string counter. For example,
			// 2 real counters and 1 string counter give 3 + 4 + 2 = 9 parameters.
			String sql = generateTSInsertSQL(totalCounters, numStringCounters);
			conn = m_dbPool.getConnection();
			ps = conn.prepareStatement(sql);
			
			int position = 1;
			
			// The first three params are standard.
			ps.setLong(position++, mrvId);
			ps.setLong(position++, m_instanceId);
			ps.setLong(position++, m_timestamp);
			
			// Next we need to bind the ints in groups of 2 (column name specified in query)
			for(int i = 0; i < numIntCounters; i++) {
			
				// One param for the counter id
				ps.setLong(position++, ctrIntIds[i]);
				
				// One param for the value (always real given query never called with string)
				ps.setDouble(position++, (Double)realCounters.get(i).getValue());
				
			}
			
			// Next bind the string counters, id and value for each
			for(int i = 0; i < numStringCounters; i++) {
				
				// One param for the counter id
				ps.setLong(position++, ctrStringIds[i]);
				
				// One param for the actual string value
				ps.setString(position++, stringCounters.get(i).getValue().toString());
			
			}
			
			// Execute the query
			ps.executeUpdate();
			
		} catch (Exception e) {
			// Any failure, including a bad counter value type, becomes a GHException carrying only
			// the message.
			throw new GHException(MessageFormat.format(GHMessages.DbMeasurementStatsWorkItem_failedToInsert,
					"logmeasurement_ts", e.getMessage()));
		} finally{
			if(ps!=null)
				try {
					ps.close();
				} catch (SQLException e) {
					Logger.getLogger(DbMeasurementStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
			
			if(conn!=null)
				try {
					conn.close();
				} catch (SQLException e) {
					Logger.getLogger(DbMeasurementStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
		}
		
	}
	
	/**
	 * Can return -1 if can't find or create MRV record in LOGMEASUREMENT_MRV table
	 * 
	 * @return the id
	 * @throws GHException 
	 */
	private long X_retrieveMeasurementMRVid() throws GHException {
		
		// With no attributes, every such measurement shares this one cache key.
		String[] keys = { "" };
		
		// Build the lookup key from the attribute names and values
		int attrSize = m_attributes.size();
		if (attrSize > 0) {
			keys = new String[attrSize];
			for(int i = 0; i < attrSize; i++) {
				NameValuePair<String, String> attr = m_attributes.get(i);
				// Each key part is the name followed by the value; name "host" with value "a1"
				// gives "hosta1". Attribute order changes the key.
				keys[i] = attr.getName() + attr.getValue();
			}
		}
		// A cache hit skips the database entirely.
		long id = m_keyMgr.get("logmeasurement_mrv", keys);
		if (id != -1) {
			return id;
		}
		
		long[] attrIds = new long[m_attributes.size()];
		String[] attrValues = new String[m_attributes.size()];
		for(int i = 0; i < m_attributes.size(); i++) {
			NameValuePair<String, String> attr = m_attributes.get(i);
				
			// Obtain and store attribute id
			attrIds[i] = X_retrieveCounterDetailId(attr.getName(), "STRING");
			attrValues[i] = attr.getValue(); 
		}
	
		// Now query for record (because the one we're looking for might already exist)
		id = X_selectLogMeasurementMRV(attrIds, attrValues);
		if (id != -1) {
			m_keyMgr.put("logmeasurement_mrv", id, keys);
			return id;
		}
		
		// If it couldn't be found, try to insert a new one.
		id = insertLogMeasurementMRV(attrIds, attrValues);
		// If -1 is cached it reads back as absent, so the next call tries again.
		m_keyMgr.put("logmeasurement_mrv", id, keys);
		
		return id;
	}
	
	private long X_selectLogMeasurementMRV(long[] attrIds,
			String[] attrValues) throws GHException {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			
			// Two params per attribute: id and value
			int attrSize = attrIds.length;
			// Two bind parameters per attribute: the detail id, then the value.
			String sql = generateMRVSelectSQL(attrSize);
			conn = m_dbPool.getConnection();
			ps = conn.prepareStatement (sql);
			
			int position = 1;
			
			// Bind all the attributes, each as an id followed by its value
			for(int i = 0; i < attrSize; i++) {
				ps.setLong(position++, attrIds[i]);
				ps.setString(position++, attrValues[i]);
			}
			
			ResultSet rs = ps.executeQuery();
			// The first match is taken
			if (rs != null) {
				if (rs.next()) {
					return rs.getLong(1);
				}
			}
				
		} catch (Exception e) {
			throw new GHException(MessageFormat.format(GHMessages.DbMeasurementStatsWorkItem_failedToSelect, "logmeasurement_mrv", e.getMessage()));
		} finally{
			if(ps!=null)
				try {
					ps.close();
				} catch (SQLException e) {
					Logger.getLogger(DbMeasurementStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
			if(conn!=null)
				try {
					conn.close();
				} catch (SQLException e) {
					Logger.getLogger(DbMeasurementStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
		}

		// Reached only when no row matched.
		return -1;
	}
	
	/**
	 * @param attrIds
	 * @param attrValues
	 * @throws GHException
	 */
	public abstract long insertLogMeasurementMRV(long[] attrIds, String[] attrValues) 
	throws GHException;
	
	/**
	 * Return the meta data object for log measurements.
	 * @param conn the connection
	 * @return the meta data
	 * @throws GHException
	 */
	protected abstract LogMeasurementMetaData getLogMeasurementMetaData(Connection conn)
	 throws GHException;
	
	/**
	 * Generate the MRV insert SQL.
	 * @param attrSize the attribute size
	 * @return the sql
	 */
	protected abstract String generateMRVInsertSQL(int attrSize);
	
	/**
	 * Generate the TS insert SQL.
	 * @param totalCounters the total counters
	 * @param numStringCounters the number of string counters
	 * @return the sql
	 */
	protected abstract String generateTSInsertSQL(int totalCounters, int numStringCounters);
	
	/**
	 * Generate the MRV select SQL.
	 * @param attrSize the attribute size
	 * @return the sql
	 */
	protected abstract String generateMRVSelectSQL(int attrSize);
	
	/**
	 * @param name
	 * @param type
	 * @return the id
	 * @throws GHException
	 */
	protected abstract long insertCounterDetail(String name, String type) 
	throws GHException;
	
	/**
	 * Find the counter id.
	 * @param name
	 * @return the id or -1
	 * @throws GHException
	 */
	protected abstract long selectCounterDetail(String name) throws GHException;
	
	/**
	 * Generate SQL to represent the question marks for bind parameters.
	 * @param total
	 * @return a string representation of the question marks
	 */
	protected String generateQuestionMarks(int total) {
		
		// For example, 3 gives "?,?,?"; 0 or less adds no marks.
		StringBuffer buffer = new StringBuffer();
		for(int i = 1; i <= total; i++ ) {
			buffer.append(i != total ? "?," : "?");
		}
		return buffer.toString();
	}
	
	/**
	 * Returns -1 if couldn't be found or created
	 * @param name
	 * @param type
	 * @return the id
	 * @throws GHException
	 */
	private long X_retrieveCounterDetailId(String name, String type) 
	throws GHException {
		// The cache and the lookup are keyed by name only. A name keeps its first id whatever type
		// is passed later.
		long id = m_keyMgr.get("counter_details", name);
		if (id != -1) {
			return id;
		}
		
		// Order: cache, then the database, then an insert. Each result is cached, and a -1 reads
		// back as absent.
		id = selectCounterDetail(name);
		if (id != -1) {
			m_keyMgr.put("counter_details", id, name);
			return id;
		}
		
		id = insertCounterDetail(name, type);
		m_keyMgr.put("counter_details", id, name);
		return id;
	}

	/**
	 * @return the number of string counters
	 */
	private int X_getNumStringCounters() {
		// Counts only STRING counters; the method below counts only REAL ones.
		int stringCounters = 0;
		for (NameValueType<String, Object> element : m_counters) {
			if(element.getType() == NameValueType.Type.STRING){
				stringCounters++;
			}
		}
		return stringCounters;
	}
	
	/**
	 * 
	 * @return the number of real counters
	 */
	private int X_getNumRealCounters() {
		int realCounters = 0;
		for (NameValueType<String, Object> element : m_counters) {
			if(element.getType() == NameValueType.Type.REAL){
				realCounters++;
			}
		}
		return realCounters;
	}
}
