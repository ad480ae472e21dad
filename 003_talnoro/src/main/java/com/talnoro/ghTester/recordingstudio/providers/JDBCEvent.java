/*
 * Wraps one recorded JDBC event from the proxy as a monitor event. The constructor builds an
 * A3Message whose body carries the client, SQL text and learn report, and whose header carries the
 * source and every supplied property. It also classifies the event as either a query or a command
 * action. All fields are final and set only in the constructor, so the getters return them
 * unchanged.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.greenhat.vie.comms.proxy.Proxy;

import java.util.List;

public class JDBCEvent implements MonitorEvent {

	final String m_type;
	final String m_description;
	protected final A3Message m_a3m;
	private final long m_timestamp;
	private final String m_correlationId;

	/**
	 * Blank or null SQL and learn-report strings are left out of the body rather than added as
	 * empty fields. Properties go into the header in list order, so duplicate names produce
	 * duplicate fields.
	 */
	public JDBCEvent(String source, long timestamp, String correlationId, List<PairValue<String, String>> properties, Proxy.JDBCRecordedEvent jdbcEvt) throws Exception {

		DefaultMessage header = new DefaultMessage();
		DefaultMessage body = new DefaultMessage();
		m_a3m = new A3Message(header, body);
		m_timestamp = timestamp;
		m_correlationId = correlationId;

		body.add(new DefaultMessageField("Client", source));

		final String sql = jdbcEvt.getSqlStatement();
        if (StringUtils.isBlankOrNull(sql) == false) {
			m_a3m.getBody().add(new DefaultMessageField("SQL", sql));
		}

		final String learnReport = jdbcEvt.getLearnReport();
        if (StringUtils.isBlankOrNull(learnReport) == false) {
			m_a3m.getBody().add(new DefaultMessageField("Learn Report", learnReport));
		}

		switch (jdbcEvt.getType()) {
		case SQL:
			m_description = jdbcEvt.getMessage();
			// For example, "SELECT * FROM t" is longer than five characters, so its first six,
			// "SELECT", are taken and match case-insensitively, giving a query. "UPDATE t" gives a
			// command, and a short message such as "sel" is taken whole, does not match, and also
			// gives a command.
			final String start = m_description.substring(0, m_description.length() > 5 ? 6 : m_description.length());
			m_type = start.equalsIgnoreCase("select") ? "sql_query_action" : "sql_command_action";
			break;
		// Any other event type is a command, whatever its message text says.
		default:
			m_description = jdbcEvt.getMessage();
			m_type = "sql_command_action";
			break;
		}

		header.add(new DefaultMessageField("Source", source));

		for (final PairValue<String, String> p : properties) {
			header.add(new DefaultMessageField(p.getFirst(), p.getSecond()));
		}
	}

	@Override
	public A3Message getUnMaskedA3Message() {
		return m_a3m;
	}

	public String getDescription() {
		return m_description;
	}

	@Override
	public long getTimestamp() {
		return m_timestamp;
	}

	public String getCorrelationValue() {
		return m_correlationId;
	}

	@Override
	public String getGHTesterActionType() {
		return m_type;
	}
}
