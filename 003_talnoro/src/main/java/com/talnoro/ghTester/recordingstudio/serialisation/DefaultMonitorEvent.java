/*
 * Holds a monitor event's message, description, timestamp, correlation value and action type
 * exactly as given to the constructor, and returns each one unchanged, with nothing validated or
 * derived.
 */
package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.eventmonitor.MonitorEvent;

class DefaultMonitorEvent implements MonitorEvent {

	private final A3Message m_message;
    private final String m_description;
    private final long m_timestamp;
    private final String m_correlationValue;
    private final String m_actionType;
    
    /**
     * The correlationId argument is what getCorrelationValue returns. The message reference is
     * kept as passed, so changes made to that object elsewhere show through getUnMaskedA3Message.
     */
    DefaultMonitorEvent(A3Message message, String description, long timestamp, String correlationId, String actionType) {
		m_message = message;
		m_description = description;
		m_timestamp = timestamp;
		m_correlationValue = correlationId;
		m_actionType = actionType;
	}
    
	@Override
	public A3Message getUnMaskedA3Message() {
		return m_message;
	}

	public String getDescription() {
		return m_description;
	}

	@Override
	public long getTimestamp() {
		return m_timestamp;
	}

	public String getCorrelationValue() {
		return m_correlationValue;
	}

	@Override
	public String getGHTesterActionType() {
		return m_actionType;
	}

}
