package com.talnoro.appfactory.messages;

/**
 * The answer to a StartApplicationRequest.
 */
public class StartApplicationResponse {

	private final int m_status;
	private final String m_errorText;

	private final int m_processId;

	/**
	 * @param status 0 when the request succeeded
	 */
	public StartApplicationResponse(int status, String errorText, int processId) {
		m_status = status;
		m_errorText = errorText;
		m_processId = processId;
	}

	/**
	 * @return 0 when the request succeeded
	 */
	public int getStatus() {
		return m_status;
	}

	/**
	 * @return why the request failed, or null
	 */
	public String getErrorText() {
		return m_errorText;
	}

	/**
	 * @return the id the factory gave the started application
	 */
	public int getProcessId() {
		return m_processId;
	}
}
