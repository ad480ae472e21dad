/*
 * Runs the queries behind the SQL handler interface against a subsource's NAME_mrv and NAME_ts
 * tables. Each public call takes one pooled connection and returns it in a finally block.
 * getAvailableSeries joins each mrv row with the count and time range of its ts rows for one
 * execution. series1DExistsForCounter and getSeriesData share X_counterConditions and
 * X_setCounterId. These switch between a plain counter column and the ctr_id_N slots of a log
 * measurement counter, which is marked by a BigDecimal user object. SQLException and pool failures
 * are rethrown as SQLHandlerException.
 */
package com.talnoro.ghviewer.dictionary.impl;

import com.talnoro.ghviewer.IViewerDbConnectionPool;
import com.talnoro.ghviewer.dictionary.IDictionaryCounter;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;
import com.talnoro.ghviewer.dictionary.ISQLHandler;
import com.talnoro.ghviewer.dictionary.SQLHandlerException;
import com.talnoro.ghviewer.dictionary.series.InvalidSlotException;
import com.talnoro.ghviewer.dictionary.series.Series;
import com.talnoro.ghviewer.dictionary.series.Series1D;
import com.talnoro.ghviewer.dictionary.series.Series2D;
import com.talnoro.ghviewer.dictionary.series.TimeSeriesData;
import com.talnoro.ghviewer.plugins.logvalue.LogMeasurementDbUtils;
import com.talnoro.ghviewer.plugins.logvalue.LogMeasurementMetadataException;
import com.talnoro.ghviewer.plugins.logvalue.LogValueDatasource;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the tables of a subsource NAME: NAME_mrv (id, the attribute columns, time) holds one row for
 * each series, NAME_ts (NAME_mrv_id, execution_id, time, one column for each counter) the values.
 * A log measurement row holds counter id and value pairs (ctr_id_N, ctr_val_N) instead of one
 * column a counter. Names of tables and columns come from the dictionary; values are parameters.
 */
public class SQLHandlerImpl implements ISQLHandler {

	private final IViewerDbConnectionPool m_pool;

	public SQLHandlerImpl(IViewerDbConnectionPool pool) {
		m_pool = pool;
	}

	@Override
	public IViewerDbConnectionPool getConnectionPool() {
		return m_pool;
	}

	@Override
	public Series2D getAvailableSeries(IDictionaryCounter counter, long executionId) throws SQLHandlerException {
		// Only the counter's subsource matters; the counter itself does not narrow the result.
		return getAvailableSeries(counter.getSubsource(), executionId);
	}

	/**
	 * Each series the execution has values for, with its fixed values, value count and time range.
	 */
	@Override
	public Series2D getAvailableSeries(IDictionarySubsource subsource, long executionId) throws SQLHandlerException {
		String name = subsource.getUniqueName();
		// The inner query groups the execution's ts rows by series, so the inner join drops any
		// series without values in this execution. For example, subsource id cpu joins cpu_mrv
		// with counts taken from cpu_ts.
		String sql = "select m.*, s.cnt, s.mint, s.maxt from " + name + "_mrv m join (select " + name + "_mrv_id as mid, count(*) as cnt, min(time) as mint, max(time) as maxt from "
				+ name + "_ts where execution_id = ? group by " + name + "_mrv_id) s on m.id = s.mid order by m.id";
		Series2D result = new Series2D(subsource, executionId);
		// The connection is taken outside the try, so a pool failure throws before there is
		// anything to release.
		Connection con = X_connect();
		try (PreparedStatement stmt = con.prepareStatement(sql)) {
			stmt.setLong(1, executionId);
			try (ResultSet rs = stmt.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Series1D series = new Series1D();
					StringBuilder text = new StringBuilder();
					StringBuilder display = new StringBuilder();
					// The attribute order sets the order of values in both joined texts.
					for (IDictionaryCounter attribute : X_attributes(subsource, md)) {
						Object value = rs.getObject(attribute.getUniqueName());
						// A null attribute is skipped entirely, with no placeholder in the texts.
						if (value == null) {
							continue;
						}
						series.addSeries(new Series(attribute, value));
						// Example: attributes host = a and port = 80 give the text a:80 and the
						// display text a, 80.
						text.append(text.length() == 0 ? "" : ":").append(value);
						display.append(display.length() == 0 ? "" : ", ").append(value);
					}
					// id comes from the mrv row, and cnt, mint and maxt from the join; mint and
					// maxt are the first and last times of this execution's values.
					series.initialise(display.toString(), text.toString(), rs.getLong("id"), rs.getLong("cnt"), rs.getLong("mint"), rs.getLong("maxt"));
					result.add(series);
				}
			}
		} catch (SQLException e) {
			throw new SQLHandlerException(e.getMessage(), e);
		} finally {
			m_pool.releaseConnection(con);
		}
		return result;
	}

	/**
	 * The declared attributes, or for a subsource that declares none every mrv column but id, time
	 * and the attribute ids of log measurements.
	 */
	private static List<IDictionaryCounter> X_attributes(IDictionarySubsource subsource, ResultSetMetaData md) throws SQLException {
		// Declared attributes take precedence; the metadata fallback applies only when none are
		// declared or the subsource is another implementation.
		if (subsource instanceof DictionarySubsourceImpl && !((DictionarySubsourceImpl) subsource).getAttributes().isEmpty()) {
			return ((DictionarySubsourceImpl) subsource).getAttributes();
		}
		List<IDictionaryCounter> attributes = new ArrayList<IDictionaryCounter>();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			// Labels are lower-cased in the root locale so the exclusions below match however the
			// database reports case.
			String column = md.getColumnLabel(i).toLowerCase(Locale.ROOT);
			// Leaves out the mrv key and time, the log measurement attr_id_ columns, and the
			// aliases that the join in getAvailableSeries adds.
			if (!column.equals("id") && !column.equals("time") && !column.startsWith("attr_id_") && !column.equals("cnt") && !column.equals("mint") && !column.equals("maxt") && !column.equals("mid")) {
				// The column label serves as both unique and friendly name, and getAvailableSeries
				// reads the value back by it.
				attributes.add(new DictionaryCounterImpl(column, column, new DictionaryUnitImpl(""), subsource, null));
			}
		}
		return attributes;
	}

	@Override
	public boolean series1DExistsForCounter(Series1D series, IDictionaryCounter counter, List<Long> executionIds) throws SQLHandlerException {
		// With no executions there is nothing to find, and an empty IN list is never built.
		if (executionIds.isEmpty()) {
			return false;
		}
		Connection con = X_connect();
		try {
			// A plain counter has one condition; a log measurement counter tries each id slot
			// until one matches.
			for (String condition : X_counterConditions(con, counter)) {
				String name = counter.getSubsource().getUniqueName();
				// Parameters go in text order: the mrv id, then each execution id, then the
				// counter id when a log measurement condition needs one.
				String sql = "select count(*) from " + name + "_ts where " + name + "_mrv_id = ? and execution_id in (" + LogValueDatasource.placeholders(executionIds.size()) + ") and " + condition;
				try (PreparedStatement stmt = con.prepareStatement(sql)) {
					int p = 1;
					stmt.setLong(p++, series.getMrvId());
					for (Long id : executionIds) {
						stmt.setLong(p++, id);
					}
					X_setCounterId(stmt, p, counter);
					try (ResultSet rs = stmt.executeQuery()) {
						// Returns at the first slot with a matching row; finally still releases
						// the connection.
						if (rs.next() && rs.getLong(1) > 0) {
							return true;
						}
					}
				}
			}
			return false;
		} catch (SQLException e) {
			throw new SQLHandlerException(e.getMessage(), e);
		} finally {
			m_pool.releaseConnection(con);
		}
	}

	/**
	 * Reads each counter's values in the series, in time order; with a summary width the values are
	 * summed up over slices of that width (average, maximum, minimum), each at the start of its
	 * slice. Values at one time are averaged.
	 */
	@Override
	public Collection<TimeSeriesData> getSeriesData(Collection<IDictionaryCounter> counters, Series1D series, long startTime, long endTime, long executionId, int summary) throws SQLHandlerException {
		List<TimeSeriesData> result = new ArrayList<TimeSeriesData>();
		Connection con = X_connect();
		try {
			for (IDictionaryCounter counter : counters) {
				// Sorted by time; each array holds sum, count, maximum and minimum, and rows from
				// every slot of one counter merge here.
				TreeMap<Long, double[]> values = new TreeMap<Long, double[]>();
				String name = counter.getSubsource().getUniqueName();
				List<String> conditions = X_counterConditions(con, counter);
				for (int i = 0; i < conditions.size(); i++) {
					// For a log measurement counter the value sits in the ctr_val_ column of the
					// slot whose ctr_id_ matched, so condition i reads slot i + 1.
					String column = X_isDynamic(counter) ? "ctr_val_" + (i + 1) : counter.getUniqueName();
					StringBuilder sql = new StringBuilder("select time, " + column + " from " + name + "_ts where " + name + "_mrv_id = ? and execution_id = ? and " + conditions.get(i));
					// -1 means no limit, so the bound and its parameter are left out together.
					if (startTime != -1) {
						sql.append(" and time >= ?");
					}
					if (endTime != -1) {
						sql.append(" and time <= ?");
					}
					try (PreparedStatement stmt = con.prepareStatement(sql.toString())) {
						int p = 1;
						stmt.setLong(p++, series.getMrvId());
						stmt.setLong(p++, executionId);
						// X_setCounterId binds the counter id only for a log measurement counter
						// and returns the next free index, so the time bounds follow it in either
						// case.
						p = X_setCounterId(stmt, p, counter);
						if (startTime != -1) {
							stmt.setLong(p++, startTime);
						}
						if (endTime != -1) {
							stmt.setLong(p++, endTime);
						}
						try (ResultSet rs = stmt.executeQuery()) {
							while (rs.next()) {
								long time = rs.getLong(1);
								if (summary > 0) {
									// Rounds down to the start of its slot, negative times
									// included: with summary 1000, time 2500 becomes 2000 and -1
									// becomes -1000. A summary of 0 keeps exact times but still
									// fills the average, maximum and minimum lines.
									time = Math.floorDiv(time, summary) * summary;
								}
								// getDouble returns 0 for SQL NULL; the plain condition excludes
								// null values, but the slot condition does not test the value
								// column.
								double value = rs.getDouble(2);
								// A new slice starts with sum and count at 0 and maximum and
								// minimum at the first value, and the lines below then add that
								// value in. Example: values 4 and 6 in one slice give sum 10,
								// count 2, average 5, maximum 6, minimum 4.
								double[] slice = values.computeIfAbsent(time, t -> new double[] { 0, 0, value, value });
								slice[0] += value;
								slice[1]++;
								slice[2] = Math.max(slice[2], value);
								slice[3] = Math.min(slice[3], value);
							}
						}
					}
				}
				TimeSeriesData data = new TimeSeriesData(counter, series, executionId, summary);
				for (Map.Entry<Long, double[]> e : values.entrySet()) {
					double[] slice = e.getValue();
					// Without a summary only the average at each exact time is kept; with one, the
					// slice start carries average, maximum and minimum.
					if (summary == -1) {
						data.getXYLine(TimeSeriesData.DATA_SLOT_COMPLETE_SERIES).add(e.getKey(), slice[0] / slice[1]);
					} else {
						data.getXYLine(TimeSeriesData.DATA_SLOT_AVERAGE).add(e.getKey(), slice[0] / slice[1]);
						data.getXYLine(TimeSeriesData.DATA_SLOT_MAXIMUM).add(e.getKey(), slice[2]);
						data.getXYLine(TimeSeriesData.DATA_SLOT_MINIMUM).add(e.getKey(), slice[3]);
					}
				}
				result.add(data);
			}
		} catch (SQLException | InvalidSlotException e) {
			// An InvalidSlotException from getXYLine is wrapped the same way as SQL failures.
			throw new SQLHandlerException(e.getMessage(), e);
		} finally {
			m_pool.releaseConnection(con);
		}
		return result;
	}

	private static boolean X_isDynamic(IDictionaryCounter counter) {
		// A BigDecimal user object marks a log measurement counter; its value is the counter id
		// bound to the ctr_id_ condition.
		return counter instanceof DictionaryCounterImpl && ((DictionaryCounterImpl) counter).getUserObject() instanceof BigDecimal;
	}

	/**
	 * The conditions a row meets when it has a value of the counter: its column is set, or for a log
	 * measurement counter one condition for each id slot, taking the counter id as parameter.
	 */
	private static List<String> X_counterConditions(Connection con, IDictionaryCounter counter) throws SQLException {
		List<String> conditions = new ArrayList<String>();
		if (X_isDynamic(counter)) {
			int slots;
			try {
				// The number of id slots comes from the log measurement metadata for this
				// connection.
				slots = LogMeasurementDbUtils.getLogMeasurementMetaData(con).getDbSupportedCounters();
			} catch (LogMeasurementMetadataException e) {
				// Wrapped as SQLException so callers handle it along with the other database
				// failures.
				throw new SQLException(e.getMessage(), e);
			}
			for (int i = 1; i <= slots; i++) {
				conditions.add("ctr_id_" + i + " = ?");
			}
		} else {
			// The counter id is the column name, placed into the SQL text as it is.
			conditions.add(counter.getUniqueName() + " is not null");
		}
		return conditions;
	}

	private static int X_setCounterId(PreparedStatement stmt, int index, IDictionaryCounter counter) throws SQLException {
		if (X_isDynamic(counter)) {
			// index++ leaves the next free index for the caller.
			stmt.setBigDecimal(index++, (BigDecimal) ((DictionaryCounterImpl) counter).getUserObject());
		}
		return index;
	}

	private Connection X_connect() throws SQLHandlerException {
		try {
			// Pool failures, including a missing driver class, become SQLHandlerException.
			return m_pool.getConnection();
		} catch (SQLException | ClassNotFoundException e) {
			throw new SQLHandlerException(e.getMessage(), e);
		}
	}
}
