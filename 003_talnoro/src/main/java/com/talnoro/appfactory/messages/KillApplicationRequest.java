package com.talnoro.appfactory.messages;

/**
 * Asks an application factory to end an application it started.
 */
public class KillApplicationRequest {

	private final int m_processId;

	public KillApplicationRequest(int processId) {
		m_processId = processId;
	}

	public int getProcessId() {
		return m_processId;
	}
}
