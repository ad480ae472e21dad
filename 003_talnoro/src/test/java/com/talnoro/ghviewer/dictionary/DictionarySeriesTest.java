/*
 * Creates a results database in H2 memory, with test engine tables and log measurement tables, and
 * opens a dictionary over it. The pool opens a new connection for each request. One test reads
 * engine1's memory_used counter for execution 7, first whole and then averaged over buckets of
 * 1000. The other test lists log-value counters through their datasource and reads latency for
 * execution 7.
 */
package com.talnoro.ghviewer.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghviewer.IViewerDbConnectionPool;
import com.talnoro.ghviewer.dictionary.impl.DictionaryImpl;
import com.talnoro.ghviewer.dictionary.impl.DictionaryPluginRepository;
import com.talnoro.ghviewer.dictionary.series.Series1D;
import com.talnoro.ghviewer.dictionary.series.Series2D;
import com.talnoro.ghviewer.dictionary.series.TimeSeriesData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Series of a results database (H2 in memory) read back through the dictionary, the way the
 * performance charts read them.
 */
class DictionarySeriesTest {

	/**
	 * An H2 in-memory database is dropped when its last connection closes, so this connection
	 * holds the tables from setup to teardown.
	 */
	private Connection m_keepAlive;
	private IDictionary m_dictionary;

	@BeforeEach
	void createResultsDatabase() throws Exception {
		// System.nanoTime gives each test a new database.
		String url = "jdbc:h2:mem:results" + System.nanoTime();
		m_keepAlive = DriverManager.getConnection(url);
		try (Statement s = m_keepAlive.createStatement()) {
			s.execute("create table testengine_engine_mrv (id bigint primary key, url varchar(200), time bigint)");
			s.execute("create table testengine_engine_ts (idx bigint, testengine_engine_mrv_id bigint, execution_id bigint, time bigint, db_writes int, thread_pool_usage double, threads_used int, memory_usage double, memory_used double)");
			s.execute("insert into testengine_engine_mrv values (1, 'http://engine1', 0), (2, 'http://engine2', 0)");
			// Execution 7 has three engine1 samples at times 1000, 1500 and 2500 with values 10,
			// 20 and 60; the execution 8 rows belong to another run.
			s.execute("insert into testengine_engine_ts (testengine_engine_mrv_id, execution_id, time, memory_used) values (1, 7, 1000, 10), (1, 7, 1500, 20), (1, 7, 2500, 60), (1, 8, 1000, 99), (2, 8, 1000, 5)");
			s.execute("create table counter_details (id bigint primary key, name varchar(100), type varchar(10))");
			s.execute("create table logmeasurement_mrv (id bigint primary key, attr_id_1 bigint, attr_val_1 varchar(100))");
			s.execute("create table logmeasurement_ts (logmeasurement_mrv_id bigint, execution_id bigint, time bigint, ctr_id_1 bigint, ctr_val_1 double, ctr_id_2 bigint, ctr_val_2 double)");
			s.execute("insert into counter_details values (3, 'queue depth', 'REAL'), (4, 'latency', 'REAL')");
			s.execute("insert into logmeasurement_mrv values (1, 3, 'orders')");
			// Each row pairs counter ids with values in slots: at time 100, queue depth (3) is 4
			// and latency (4) is 250; at 200, latency is 300 in slot 1.
			s.execute("insert into logmeasurement_ts values (1, 7, 100, 3, 4, 4, 250), (1, 7, 200, 4, 300, null, null), (1, 9, 100, 3, 1, null, null)");
		}
		// getConnection opens a fresh connection to the same URL and release closes it; the
		// keep-alive connection keeps the database there between them.
		IViewerDbConnectionPool pool = new IViewerDbConnectionPool() {
			@Override
			public Connection getConnection() throws SQLException {
				return DriverManager.getConnection(url);
			}

			@Override
			public void releaseConnection(Connection connection) {
				try {
					connection.close();
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void removeDeadConnection(Connection connection) {
				releaseConnection(connection);
			}
		};
		m_dictionary = new DictionaryImpl(new DictionaryPluginRepository(), pool);
	}

	@AfterEach
	void dropDatabase() throws SQLException {
		m_keepAlive.close();
	}

	/**
	 * Searches the subsources of one plugin for a time-series counter by unique name, and fails
	 * the test with that name if none matches.
	 */
	private IDictionaryCounter counter(String pluginId, String name) {
		for (IDictionarySubsource subsource : m_dictionary.getSubsources(Collections.singletonList(pluginId))) {
			for (IDictionaryCounter counter : subsource.getTimeSeriesCounters()) {
				if (counter.getUniqueName().equals(name)) {
					return counter;
				}
			}
		}
		throw new AssertionError(name);
	}

	@Test
	void seriesOfAnExecutionReadBackWholeAndAveraged() throws Exception {
		IDictionaryCounter memory = counter("ghviewer.plugin.testengines", "memory_used");
		Series2D available = m_dictionary.getSQLHandler().getAvailableSeries(memory, 7);
		// Only engine1 has rows for execution 7, so there is one series; engine2 appears only in
		// execution 8.
		assertEquals(1, available.getSeries1D().size());
		Series1D series = available.getSeries1D().iterator().next();
		assertEquals("http://engine1", series.getSeriesText());
		assertEquals(3, series.getDataCount());
		assertEquals(1000, series.getStartTime());
		assertEquals(2500, series.getEndTime());

		// With the last argument -1, the complete series slot holds the three raw points of
		// execution 7.
		TimeSeriesData all = m_dictionary.getSQLHandler().getSeriesData(Collections.singletonList(memory), series, -1L, -1L, 7, -1).iterator().next();
		assertEquals(List.of(1000d, 1500d, 2500d), all.getXYLine(TimeSeriesData.DATA_SLOT_COMPLETE_SERIES).getXAxis());
		assertEquals(List.of(10d, 20d, 60d), all.getXYLine(TimeSeriesData.DATA_SLOT_COMPLETE_SERIES).getYAxis());

		TimeSeriesData averaged = m_dictionary.getSQLHandler().getSeriesData(Collections.singletonList(memory), series, -1L, -1L, 7, 1000).iterator().next();
		// With 1000 as the last argument, 1000 and 1500 share the bucket at 1000 (average 15,
		// maximum 20, minimum 10), while 2500 falls alone in the bucket at 2000.
		assertEquals(List.of(1000d, 2000d), averaged.getXYLine(TimeSeriesData.DATA_SLOT_AVERAGE).getXAxis());
		assertEquals(List.of(15d, 60d), averaged.getXYLine(TimeSeriesData.DATA_SLOT_AVERAGE).getYAxis());
		assertEquals(List.of(20d, 60d), averaged.getXYLine(TimeSeriesData.DATA_SLOT_MAXIMUM).getYAxis());
		assertEquals(List.of(10d, 60d), averaged.getXYLine(TimeSeriesData.DATA_SLOT_MINIMUM).getYAxis());

		assertTrue(m_dictionary.getSQLHandler().series1DExistsForCounter(series, memory, List.of(7L)));
		// db_writes is never inserted, so it is null in every row, and no series is found for it
		// in execution 7.
		assertTrue(!m_dictionary.getSQLHandler().series1DExistsForCounter(series, counter("ghviewer.plugin.testengines", "db_writes"), List.of(7L)));
	}

	@Test
	void logValuesAreFoundInTheirSlotsForTheExecution() throws Exception {
		IDictionarySubsource logValues = m_dictionary.getSubsources(Collections.singletonList("plugin.custom.LogValue")).get(0);
		IDictionaryDatasource datasource = logValues.getDatasource();
		// The context is the list of execution ids that the dynamic counters are looked up for.
		datasource.setContext(List.of(7L));
		List<String> names = new ArrayList<String>();
		IDictionaryCounter latency = null;
		for (IDictionaryCounter counter : datasource.getDynamicCounters(logValues)) {
			names.add(counter.getFriendlyName());
			if (counter.getFriendlyName().equals("latency")) {
				latency = counter;
			}
		}
		// The friendly names come from counter_details by the ids found in the counter slots.
		assertEquals(List.of("queue depth", "latency"), names);

		Series1D series = m_dictionary.getSQLHandler().getAvailableSeries(logValues, 7).getSeries1D().iterator().next();
		assertEquals("orders", series.getSeriesText());
		// latency sits in slot 2 at time 100 and in slot 1 at time 200, and both values are found;
		// the execution 9 row is left out.
		TimeSeriesData data = m_dictionary.getSQLHandler().getSeriesData(Collections.singletonList(latency), series, -1L, -1L, 7, -1).iterator().next();
		assertEquals(List.of(100d, 200d), data.getXYLine(TimeSeriesData.DATA_SLOT_COMPLETE_SERIES).getXAxis());
		assertEquals(List.of(250d, 300d), data.getXYLine(TimeSeriesData.DATA_SLOT_COMPLETE_SERIES).getYAxis());
	}
}
