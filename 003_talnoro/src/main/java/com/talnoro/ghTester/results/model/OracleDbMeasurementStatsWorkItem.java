/*
 * Supplies the Oracle-specific SQL and key retrieval for storing log measurement data. Rows in
 * logmeasurement_mrv and counter_details take their id from a database sequence, and each insert
 * is wrapped in a PL/SQL block that returns the new id through an extra out parameter. The SQL
 * generators size their placeholder lists from the attribute or counter counts, and the insert
 * code binds values in the same pairwise order. insertLogMeasurementMRV, insertCounterDetail and
 * selectCounterDetail each borrow a pooled connection and close it, with the statement, before
 * returning.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.performance.db.DbKeyManager;
import com.talnoro.ghTester.performance.db.DbMeasurementStatsWorkItem;
import com.talnoro.ghTester.performance.db.LogMeasurementDbUtils;
import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghviewer.plugins.logvalue.LogMeasurementMetaData;
import com.talnoro.utils.throwable.GHException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class OracleDbMeasurementStatsWorkItem extends DbMeasurementStatsWorkItem {

	OracleDbMeasurementStatsWorkItem(DbKeyManager keyMgr, DataSource pool, long timestamp, long instanceId, List<NameValuePair<String, String>> attributes, List<NameValueType<String, Object>> counters) {
		super(keyMgr, pool, timestamp, instanceId, attributes, counters);
	}

	@Override
	protected LogMeasurementMetaData getLogMeasurementMetaData(Connection conn) throws GHException {
		// Uses the caller's connection rather than one from the pool.
		return LogMeasurementDbUtils.getLogMeasurementMetaData(conn);
	}
	
	/**
	 * The returning clause adds one placeholder after every bind in sql, so retParamIdx must be
	 * that bind count plus one.
	 */
	private CallableStatement prepareCallable(Connection conn, String sql, int retParamIdx) throws SQLException {
		CallableStatement stmt = conn.prepareCall("begin " + sql + " returning id into ?; end;");
		stmt.registerOutParameter(retParamIdx, Types.INTEGER);
		return stmt;
	}

	@Override
	public long insertLogMeasurementMRV(long[] attrIds, String[] attrValues) throws GHException {
		CallableStatement ps = null;
		Connection conn = null;
		try {
			int numAttrs = attrIds.length;
			// Each attribute takes two placeholders, id then value, so three attributes bind
			// positions 1 to 6 and the generated id is read from position 7. attrValues needs at
			// least as many entries as attrIds, or the index error is wrapped in GHException.
			int returnParam = numAttrs*2+1;
			String sql = generateMRVInsertSQL(numAttrs);
			conn = m_dbPool.getConnection();
			ps = prepareCallable(conn, sql, returnParam);
			int position = 1;
			for (int i=0; i<numAttrs; ++i) {
				ps.setLong(position++, attrIds[i]);
				ps.setString(position++, attrValues[i]);
			}
			ps.executeUpdate();
			return ps.getLong(returnParam);
		} catch (Exception e) {
			throw new GHException("Failed to insert into table: logmeasurement_mrv - "+e.getMessage());
		} finally {
			if (ps != null)
				try {
					ps.close();
				} catch (SQLException e2) {
					Logger.getLogger(DbMeasurementStatsWorkItem.class.getName()).log(Level.SEVERE, null, e2);
				}
			if (conn != null)
				try {
					conn.close();
				} catch (SQLException e2) {
					Logger.getLogger(DbMeasurementStatsWorkItem.class.getName()).log(Level.SEVERE, null, e2);
				}
		}
	}

	@Override
	protected String generateMRVInsertSQL(int numAttrs) {
		// id gets no placeholder because logmeasurement_mrv_seq.nextval supplies it; two
		// attributes give columns id, attr_id_1, attr_val_1, attr_id_2, attr_val_2 and four
		// placeholders, while zero attributes insert only id.
		StringBuffer buffer = new StringBuffer("insert into logmeasurement_mrv( id ");
		if (numAttrs > 0) {
			buffer.append(", ");
			for (int i = 1; i <= numAttrs; ++i) {
				buffer.append("attr_id_" + i + ", " + "attr_val_" + i);
				if (i != numAttrs)
					buffer.append(", ");
			}
		}
		buffer.append(" ) VALUES ( logmeasurement_mrv_seq.nextval");
		if (numAttrs > 0) {
			buffer.append(", " + generateQuestionMarks(numAttrs*2));
		}
		buffer.append(")");
		return buffer.toString();
	}
	
	@Override
	protected String generateTSInsertSQL(int numCounters, int numStringCounters) {
		StringBuffer buffer = new StringBuffer("insert into logmeasurement_ts( " +
		"idx, logmeasurement_mrv_id, execution_id, time, ");
		// Integer counter pairs come first, then string pairs. The comma test compares against
		// numCounters, so when string counters follow, the last integer pair still gets the comma
		// that joins it to them.
		int intCounters = numCounters - numStringCounters;
		for (int i = 1; i <= intCounters; ++i) {
			buffer.append("ctr_id_" + i + ", " + "ctr_val_" + i);
			if (i != numCounters)
				buffer.append(", ");
		}
				
		for (int i = 1; i <= numStringCounters; ++i) {
			buffer.append("strctr_id_" + i + ", " + "strctr_val_" + i);
			if (i != numStringCounters)
				buffer.append(", ");
		}
		
		// idx comes from the sequence, so the placeholders cover logmeasurement_mrv_id,
		// execution_id, time and two per counter; 3 counters give 9.
		buffer.append(" ) VALUES ( logmeasurement_ts_seq.nextval, " + generateQuestionMarks(numCounters*2+3) + ")");
		return buffer.toString();
	}
	
	@Override
	protected String generateMRVSelectSQL(int attrSize) {
		StringBuffer buffer = new StringBuffer("select id from logmeasurement_mrv where ");
		int i=1;
		for (i=1; i<=attrSize; ++i) {	
			buffer.append("attr_id_" + i + " = ?" + " and " + "attr_val_" + i + " = ?" );	
			
			if (i != MAX_NUM_ATTRIBUTES)
				buffer.append(" and ");
		}
		// remaining attribute slots must be unset
		for (; i<=MAX_NUM_ATTRIBUTES; ++i) {	
			// The null tests make the match exact, so a row with more attributes than attrSize is
			// not returned; with a limit of 3 and attrSize 1, slots 2 and 3 are tested for null
			// and only two placeholders are bound.
			buffer.append("attr_id_" + i + " IS null" + " and " + "attr_val_" + i + " IS null" );	
			
			if (i != MAX_NUM_ATTRIBUTES)
				buffer.append(" and ");
		}
		return buffer.toString();
	}
	
	@Override
	protected long insertCounterDetail(String name, String type) throws GHException {
		CallableStatement ps = null;
		Connection conn = null;
		try {
			conn = m_dbPool.getConnection();
			// Two values are bound, so the generated id comes back through out parameter 3.
			ps = prepareCallable(conn, "insert into counter_details(id, name, type) VALUES (counter_details_seq.nextval, ?, ?)", 3);
			ps.setString(1, name);
			ps.setString(2, type);
			ps.executeUpdate();
			return ps.getLong(3);
		} catch (Exception e) {
			throw new GHException("Failed to insert into table: counter_details - "+e.getMessage());
		} finally {
			if (ps != null)
				try {
					ps.close();
				} catch (SQLException e2) {
					Logger.getLogger(DbMeasurementStatsWorkItem.class.getName()).log(Level.SEVERE, null, e2);
				}
			if (conn != null)
				try {
					conn.close();
				} catch (SQLException e2) {
					Logger.getLogger(DbMeasurementStatsWorkItem.class.getName()).log(Level.SEVERE, null, e2);
				}
		}
	}
	
	@Override
	protected long selectCounterDetail(String name) throws GHException {
		PreparedStatement ps = null;	
		Connection conn = null;
		try {
			conn = m_dbPool.getConnection();
			ps = conn.prepareStatement("select id from counter_details where name=?");
			ps.setString(1, name);
			ResultSet rs=ps.executeQuery();
			if (rs!=null && rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			throw new GHException("Failed to select from table: counter_details for counter name: "+name+" - "+e.getMessage());
		} finally {
			if (ps != null)
				try {
					ps.close();
				} catch (SQLException e) {
					Logger.getLogger(DbMeasurementStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
			if (conn != null)
				try {
					conn.close();
				} catch (SQLException e) {
					Logger.getLogger(DbMeasurementStatsWorkItem.class.getName()).log(Level.SEVERE, null, e);
				}
		}
		
		// -1 signals that no counter_details row has this name; otherwise the id of the first
		// matching row is returned.
		return -1L;
	}
}
