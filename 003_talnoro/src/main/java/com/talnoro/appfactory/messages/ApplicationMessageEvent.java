package com.talnoro.appfactory.messages;

/**
 * An application reports a message for the console.
 */
public class ApplicationMessageEvent {

	private final int m_processId;

	private final int m_level;
	private final String m_message;

	public ApplicationMessageEvent(int processId, int level, String message) {
		m_processId = processId;
		m_level = level;
		m_message = message;
	}

	public int getProcessId() {
		return m_processId;
	}

	/**
	 * @return the console level of the message
	 */
	public int getLevel() {
		return m_level;
	}

	public String getMessage() {
		return m_message;
	}
}
