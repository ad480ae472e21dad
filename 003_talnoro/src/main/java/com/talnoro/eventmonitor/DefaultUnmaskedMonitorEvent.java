package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

/**
 * Holds the values it is given. The unmasked message and the message of the event are the same.
 */
public class DefaultUnmaskedMonitorEvent implements UnmaskedMonitorEvent {

	private final A3Message m_message;
	private final String m_description;
	private final long m_timestamp;
	private final String m_correlationValue;
	private final String m_actionType;

	public DefaultUnmaskedMonitorEvent(A3Message message, String description, long timestamp, String correlationValue, String actionType) {
		m_message = message;
		m_description = description;
		m_timestamp = timestamp;
		m_correlationValue = correlationValue;
		m_actionType = actionType;
	}

	public DefaultUnmaskedMonitorEvent(A3Message message, String description, long timestamp, String correlationValue, DirectionType direction) {
		this(message, description, timestamp, correlationValue, direction == null ? null : direction.getActionType());
	}

	/**
	 * An event that only reports a problem: no message, the text as description, the current time.
	 */
	public DefaultUnmaskedMonitorEvent(String description) {
		this(null, description, System.currentTimeMillis(), null, (String) null);
	}

	@Override
	public A3Message getUnmaskedMessage() {
		return m_message;
	}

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

	public DirectionType getDirection() {
		return DirectionType.getDirectionForAction(m_actionType);
	}
}
