package com.talnoro.eventmonitor;

/**
 * A monitor could not be started or stopped. Carries the id of the monitor when it is known.
 */
public class EventMonitorException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String m_monitorId;

	public EventMonitorException(String message) {
		this(null, message, null);
	}

	public EventMonitorException(String monitorId, String message) {
		this(monitorId, message, null);
	}

	public EventMonitorException(String monitorId, String message, Throwable cause) {
		super(message, cause);
		m_monitorId = monitorId;
	}

	public String getEventMonitorEntryId() {
		return m_monitorId;
	}
}
