/*
 * Adapts the basic results writer to DB2 by submitting DB2 work item variants to the shared
 * operations executor. It also looks up column sizes through JDBC metadata with a per-writer cache
 * and supplies DB2 SQL for filling missing root ids. The add methods return at once;
 * getNextDistributedTestPk hands back the Future so callers can wait for the generated key.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.performance.db.DbWorkItem;
import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghTester.performance.stats.AgentDBStats;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import javax.sql.DataSource;

public class DB2ResultsWriter extends BasicResultsWriter {

	private final Logger logger = LoggerFactory.getLogger(DB2ResultsWriter.class.getName());
	private final Map<String,Integer> maxLengths = new ConcurrentHashMap<String, Integer>();

	DB2ResultsWriter(DataSource dataSource, String projectUUID, String projectName) throws GHException {
		super(dataSource, projectUUID, projectName);
	}

	@Override
	public Future<Long> getNextDistributedTestPk(final Future<Long> ptPK, final String name, final String agentURL) {
		final DbWorkItem item = new DB2DbWorkItem(m_keyMgr, m_dbPool);
		item.setParams(DbWorkItem.ItemType.DT_START, ptPK, name, agentURL);

		return m_operationsExecutor.submit(item);
	}

	@Override
	public void addAgentStats(final AgentDBStats stats) {
		m_operationsExecutor.submit(new DB2DbAgentStatsWorkItem(m_keyMgr, m_dbPool, stats));
	}

	@Override
	public void addMeasurementStats(final long timestamp, 
					final long instanceId,
                    final List<NameValuePair<String, String>> attributes,
                    final List<NameValueType<String, Object>> counters)
	{
		m_operationsExecutor.submit(new DB2DbMeasurementStatsWorkItem(m_keyMgr, m_dbPool, timestamp, instanceId, attributes, counters));
	}

	/**
	 * Caches sizes under the table.column key. Names are upper-cased with a fixed English locale
	 * so the conversion does not depend on the default locale. Only a found column is cached, so a
	 * missing column returns null and is looked up again on the next call.
	 */
	@Override
	protected Integer getColumnLength(Connection connection, String table, String column) throws SQLException {
		String key = table+"."+column;
		if( !maxLengths.containsKey(key ))
		{
			DatabaseMetaData meta = connection.getMetaData();
			ResultSet results = meta.getColumns(null, null, table.toUpperCase(Locale.ENGLISH), column.toUpperCase(Locale.ENGLISH));
			try
			{
				Integer i = null;
				if( results.next())
				{
					i = results.getInt("COLUMN_SIZE");
				}
				if( i != null )
				{
					maxLengths.put(key,i);
				}
				return i;
			}
			finally
			{
				try {
					results.close();
				}
				catch( SQLException sql )
				{
					logger.log(Level.ERROR, "Error closing ResultSet: "+sql);
				}
			}
		}

		return maxLengths.get(key);
	}

	@Override
	protected String getSqlForPopulatingRootId() {
		// Updates through a fullselect that joins each child row to its parent. A child with a
		// null root_id gets the parent's id when the parent has no parent, and otherwise copies
		// the parent's root_id; for example, row 2 under top-level row 1 gets 1.
		StringBuffer buf = new StringBuffer();
        buf.append("UPDATE ");
        buf.append("(SELECT t1.root_id a, CASE WHEN t2.parent_id IS NULL THEN t2.id ELSE t2.root_id END b ");
        buf.append("FROM execution t1,execution t2 ");
        buf.append("WHERE t1.parent_id=t2.id AND t1.root_id IS NULL) ");
        buf.append("SET a=b");
        
        return buf.toString();
	}
}
