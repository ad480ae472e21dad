/*
 * Immutable message reporting that the application with the given process id has ended, and the
 * exit code it ended with.
 */
package com.talnoro.appfactory.messages;

/**
 * An application has ended.
 */
public class ApplicationExitedEvent {

	private final int m_processId;

	private final int m_exitCode;

	public ApplicationExitedEvent(int processId, int exitCode) {
		m_processId = processId;
		m_exitCode = exitCode;
	}

	public int getProcessId() {
		return m_processId;
	}

	public int getExitCode() {
		return m_exitCode;
	}
}
