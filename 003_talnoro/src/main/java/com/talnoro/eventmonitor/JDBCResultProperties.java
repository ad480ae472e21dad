package com.talnoro.eventmonitor;

import com.greenhat.vie.comms.proxy.Proxy.ParameterInfo;
import com.greenhat.vie.comms.proxy.Proxy.ResultSetInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a recorded JDBC statement returned: its update count, parameters and result sets. A result
 * set arrives as several parts with the same result set id (one carrying the column names, then
 * one part a row); the result sets are numbered from 1 in the order their first part came.
 */
public class JDBCResultProperties {

	private final String m_statementId;
	private final int m_updateCount;
	private final List<ParameterInfo> m_parameters = new ArrayList<ParameterInfo>();
	private final Map<String, List<ResultSetInfo>> m_resultSets = new LinkedHashMap<String, List<ResultSetInfo>>();

	/**
	 * The counts are those the recorder reported; the lists are what is kept.
	 */
	public JDBCResultProperties(String statementId, int updateCount, int resultCount, List<ResultSetInfo> results, int paramCount, List<ParameterInfo> parameters) {
		m_statementId = statementId;
		m_updateCount = updateCount;
		m_parameters.addAll(parameters);
		X_addResults(results);
	}

	private synchronized void X_addResults(List<ResultSetInfo> results) {
		for (ResultSetInfo info : results) {
			m_resultSets.computeIfAbsent(info.getResultSetId(), id -> new ArrayList<ResultSetInfo>()).add(info);
		}
	}

	/**
	 * Adds the parts that a later event of the same statement carried.
	 */
	public void addResults(JDBCResultProperties more) {
		List<ResultSetInfo> results = new ArrayList<ResultSetInfo>();
		for (List<ResultSetInfo> parts : more.X_copy().values()) {
			results.addAll(parts);
		}
		X_addResults(results);
	}

	private synchronized Map<String, List<ResultSetInfo>> X_copy() {
		return new LinkedHashMap<String, List<ResultSetInfo>>(m_resultSets);
	}

	public String getStatementId() {
		return m_statementId;
	}

	public int getUpdateCount() {
		return m_updateCount;
	}

	public List<ParameterInfo> getParameters() {
		return Collections.unmodifiableList(m_parameters);
	}

	public synchronized int getResultSetCount() {
		return m_resultSets.size();
	}

	/**
	 * @return the ids of the result sets in their order
	 */
	public synchronized Collection<String> getResultSetIDs() {
		return new ArrayList<String>(m_resultSets.keySet());
	}

	/**
	 * @param index from 1
	 * @return the parts of the result set, or an empty list when there is none at the index
	 */
	public synchronized List<ResultSetInfo> getResultSetAtIndex(int index) {
		if (index < 1 || index > m_resultSets.size()) {
			return Collections.emptyList();
		}
		return new ArrayList<ResultSetInfo>(new ArrayList<List<ResultSetInfo>>(m_resultSets.values()).get(index - 1));
	}

	/**
	 * @return the parts of the result set, or null when there is none with the id
	 */
	public synchronized List<ResultSetInfo> getResultSetbyId(String id) {
		List<ResultSetInfo> parts = m_resultSets.get(id);
		return parts == null ? null : new ArrayList<ResultSetInfo>(parts);
	}

	/**
	 * @return the number from 1 of the result set, or 0 when there is none with the id
	 */
	public synchronized int getRSIndexById(String id) {
		return new ArrayList<String>(m_resultSets.keySet()).indexOf(id) + 1;
	}
}
