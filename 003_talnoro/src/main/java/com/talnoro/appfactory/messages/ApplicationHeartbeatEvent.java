/*
 * Immutable message carrying only the process id of an application that reports it is still
 * running.
 */
package com.talnoro.appfactory.messages;

/**
 * An application is still running.
 */
public class ApplicationHeartbeatEvent {

	private final int m_processId;

	public ApplicationHeartbeatEvent(int processId) {
		m_processId = processId;
	}

	public int getProcessId() {
		return m_processId;
	}
}
