package com.talnoro.appfactory.messages;

/**
 * The answer to a KillApplicationRequest.
 */
public class KillApplicationResponse {

	private final int m_status;
	private final String m_errorText;

	/**
	 * @param status 0 when the request succeeded
	 */
	public KillApplicationResponse(int status, String errorText) {
		m_status = status;
		m_errorText = errorText;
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
}
