package com.talnoro.eventmonitor;

import com.greenhat.vie.comms.proxy.Proxy.ResultSetInfo;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A JDBC statement event with its results. One read back from a saved recording has no message of
 * its own (the recording keeps it); its results are rebuilt from the fields that JDBCVIERecorder
 * wrote into the message body.
 */
public class JDBCMonitorEvent implements MonitorEvent {

	private final A3Message m_message;
	private final String m_description;
	private final long m_timestamp;
	private final String m_correlationValue;
	private final String m_actionType;
	private final JDBCResultProperties m_resultProperties;

	public JDBCMonitorEvent(String description, long timestamp, String correlationValue, String actionType, JDBCResultProperties resultProperties) {
		this(null, description, timestamp, correlationValue, actionType, resultProperties);
	}

	protected JDBCMonitorEvent(A3Message message, String description, long timestamp, String correlationValue, String actionType, JDBCResultProperties resultProperties) {
		m_message = message;
		m_description = description;
		m_timestamp = timestamp;
		m_correlationValue = correlationValue;
		m_actionType = actionType;
		m_resultProperties = resultProperties;
	}

	/**
	 * Reads "Statement ID", "Update Count" and the "Result Sets" of the body: each result set a
	 * child named by its id, whose "Header" holds columnNames and each "Row" a valueString list.
	 */
	public static JDBCResultProperties restoreJdbcResultProperties(A3Message message) {
		Message body = message.getBody();
		List<ResultSetInfo> results = new ArrayList<ResultSetInfo>();
		Message resultSets = body.getChildMessage("Result Sets");
		if (resultSets != null) {
			for (int i = 0; i < resultSets.size(); i++) {
				MessageField set = resultSets.get(i);
				if (!set.containsMessage()) {
					continue;
				}
				Message rs = (Message) set.getValue();
				for (int j = 0; j < rs.size(); j++) {
					MessageField part = rs.get(j);
					if (!part.containsMessage()) {
						continue;
					}
					Message fields = (Message) part.getValue();
					ResultSetInfo.Builder info = ResultSetInfo.newBuilder().setResultSetId(set.getName());
					if ("Header".equals(part.getName())) {
						info.addAllColumnNames(X_strings(fields.get("columnNames")));
					} else if ("Row".equals(part.getName())) {
						info.addAllValueString(X_strings(fields.get("valueString")));
					} else {
						continue;
					}
					results.add(info.build());
				}
			}
		}
		MessageField count = body.get("Update Count");
		int updateCount = count == null || count.getValue() == null ? -1 : Integer.parseInt(count.getValue().toString());
		return new JDBCResultProperties(body.getChildString("Statement ID"), updateCount, results.size(), results, 0, Collections.emptyList());
	}

	/**
	 * A null value of a list is written as "null", the way the recorder receives it.
	 */
	private static List<String> X_strings(MessageField field) {
		List<String> values = new ArrayList<String>();
		if (field != null && field.getValue() instanceof Object[]) {
			for (Object value : (Object[]) field.getValue()) {
				values.add(value == null ? "null" : value.toString());
			}
		}
		return values;
	}

	public JDBCResultProperties getResultProperties() {
		return m_resultProperties;
	}

	/**
	 * @return null for an event read back: its message is held by its recording.
	 */
	@Override
	public A3Message getUnMaskedA3Message() {
		return m_message;
	}

	@Override
	public String getDescription() {
		return m_description;
	}

	@Override
	public long getTimestamp() {
		return m_timestamp;
	}

	@Override
	public String getCorrelationValue() {
		return m_correlationValue;
	}

	@Override
	public String getGHTesterActionType() {
		return m_actionType;
	}
}
