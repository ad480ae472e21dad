package com.talnoro.ghTester.runtime.resultpublisher;

/**
 * A failure met while publishing results: what went wrong and, where there was one, the exception
 * behind it. Publishers add these to the list they are given instead of stopping the run.
 */
public class ResultPublisherProblem {

	private final String m_message;
	private final Throwable m_cause;

	public ResultPublisherProblem(String message) {
		this(message, null);
	}

	public ResultPublisherProblem(String message, Throwable cause) {
		m_message = message;
		m_cause = cause;
	}

	public String getMessage() {
		return m_message;
	}

	/**
	 * @return the exception behind the problem, or null
	 */
	public Throwable getCause() {
		return m_cause;
	}
}
