package com.talnoro.appfactory.messages;

/**
 * An application has started and answers requests at its event address.
 */
public class ApplicationStartedEvent {

	private final int m_processId;

	private final String m_eventURL;

	public ApplicationStartedEvent(int processId, String eventURL) {
		m_processId = processId;
		m_eventURL = eventURL;
	}

	public int getProcessId() {
		return m_processId;
	}

	/**
	 * @return the address the application's own API answers on
	 */
	public String getEventURL() {
		return m_eventURL;
	}
}
