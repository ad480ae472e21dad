package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

/**
 * A JDBC statement event as recorded. When a later event of the same statement brings more
 * results, they are added to the first event and the later one is marked additional.
 */
public class JDBCUnmaskedMonitorEvent extends JDBCMonitorEvent implements UnmaskedMonitorEvent {

	private volatile boolean m_additionalResults;

	public JDBCUnmaskedMonitorEvent(A3Message message, String description, long timestamp, String correlationValue, String actionType, JDBCResultProperties resultProperties) {
		super(message, description, timestamp, correlationValue, actionType, resultProperties);
	}

	@Override
	public A3Message getUnmaskedMessage() {
		return getUnMaskedA3Message();
	}

	public void addNewResults(JDBCResultProperties more) {
		getResultProperties().addResults(more);
	}

	public boolean isAdditionalResults() {
		return m_additionalResults;
	}

	public void setIsAdditionalResults(boolean additional) {
		m_additionalResults = additional;
	}
}
