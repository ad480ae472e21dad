package com.talnoro.ghviewer.plugins.logvalue;

import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.DatasourceSchemaException;
import com.talnoro.ghviewer.api.IDatasource;
import com.talnoro.ghviewer.api.IDatasourceSchema;
import com.talnoro.ghviewer.api.impl.DatasourceSchema;
import com.talnoro.ghviewer.dictionary.ICounterProvider;
import com.talnoro.ghviewer.dictionary.IDictionaryCounter;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;
import com.talnoro.ghviewer.dictionary.impl.DictionaryCounterImpl;
import com.talnoro.ghviewer.dictionary.impl.DictionaryUnitImpl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * The log values that tests record with their log measurement actions. The test engine writes them
 * to logmeasurement_ts, each row holding up to N counter id and value pairs, and the counter names
 * to counter_details; so the counters are read from the data rather than declared.
 */
public class LogValueDatasource implements IDatasource, ICounterProvider {

	public static final String SUBSOURCE = "logmeasurement";

	private List<Long> m_context = Collections.emptyList();

	/**
	 * Limits the counters to those the given executions recorded; with none, all are read.
	 */
	public void setContext(List<Long> executionIds) {
		m_context = new ArrayList<Long>(executionIds);
	}

	@Override
	public IDatasourceSchema createSchema() throws ConfigException {
		try {
			return new DatasourceSchema(SUBSOURCE, "Log Values", "Values recorded by log measurement actions");
		} catch (DatasourceSchemaException e) {
			throw new ConfigException(e.getMessage(), e);
		}
	}

	/**
	 * @return a counter for each counter id of the executions, named from counter_details, with the
	 *         id as a BigDecimal user object
	 */
	@Override
	public Collection<IDictionaryCounter> getCounters(IDictionarySubsource subsource, Connection connection) throws SQLException {
		int slots;
		try {
			slots = LogMeasurementDbUtils.getLogMeasurementMetaData(connection).getDbSupportedCounters();
		} catch (LogMeasurementMetadataException e) {
			throw new SQLException(e.getMessage(), e);
		}
		TreeSet<Long> ids = new TreeSet<Long>();
		for (int i = 1; i <= slots; i++) {
			StringBuilder sql = new StringBuilder("select distinct ctr_id_" + i + " from logmeasurement_ts where ctr_id_" + i + " is not null");
			if (!m_context.isEmpty()) {
				sql.append(" and execution_id in (").append(placeholders(m_context.size())).append(")");
			}
			try (PreparedStatement stmt = connection.prepareStatement(sql.toString())) {
				for (int j = 0; j < m_context.size(); j++) {
					stmt.setLong(j + 1, m_context.get(j));
				}
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						ids.add(rs.getLong(1));
					}
				}
			}
		}
		List<IDictionaryCounter> counters = new ArrayList<IDictionaryCounter>();
		try (PreparedStatement stmt = connection.prepareStatement("select name from counter_details where id = ?")) {
			for (Long id : ids) {
				stmt.setLong(1, id);
				try (ResultSet rs = stmt.executeQuery()) {
					String name = rs.next() ? rs.getString(1) : String.valueOf(id);
					counters.add(new DictionaryCounterImpl(name, name, new DictionaryUnitImpl(""), subsource, BigDecimal.valueOf(id)));
				}
			}
		}
		return counters;
	}

	/**
	 * @return "?, ?, ?" for 3
	 */
	public static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}
}
