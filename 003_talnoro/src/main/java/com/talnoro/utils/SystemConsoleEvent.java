package com.talnoro.utils;

/**
 * Text written to the process's standard output (type 0) or standard error (type 1).
 */
public class SystemConsoleEvent {

	public static final int STDOUT = 0;
	public static final int STDERR = 1;

	private final int m_type;
	private final String m_message;

	public SystemConsoleEvent(final int type, final String message) {
		m_type = type;
		m_message = message;
	}

	public int getType() {
		return m_type;
	}

	public String getMessage() {
		return m_message;
	}
}
