package com.talnoro.appfactory.messages;

/**
 * An application has suspended its work.
 */
public class ApplicationSuspendedEvent {

	private final int m_processId;

	public ApplicationSuspendedEvent(int processId) {
		m_processId = processId;
	}

	public int getProcessId() {
		return m_processId;
	}
}
