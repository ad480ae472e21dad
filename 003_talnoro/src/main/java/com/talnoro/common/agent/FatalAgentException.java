package com.talnoro.common.agent;

/**
 * A failure that stops the agent; it carries the exit code that the agent process ends with.
 */
public class FatalAgentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int m_exitCode;

	public FatalAgentException(final String message, final int exitCode) {
		super(message);
		m_exitCode = exitCode;
	}

	public FatalAgentException(final String message, final int exitCode, final Throwable cause) {
		super(message, cause);
		m_exitCode = exitCode;
	}

	public int getExitCode() {
		return m_exitCode;
	}
}
