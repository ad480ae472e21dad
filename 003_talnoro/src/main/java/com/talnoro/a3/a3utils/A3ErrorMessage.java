package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.A3Message;

/**
 * An error that a transport reported while a step waited for messages, put in the queue in place
 * of a message. Level 0 is information, 2 ends the wait; the others are warnings.
 */
public class A3ErrorMessage extends A3Message {

	private final String m_errorMessage;
	private final int m_errorLevel;

	public A3ErrorMessage(final String errorMessage, final int errorLevel) {
		m_errorMessage = errorMessage;
		m_errorLevel = errorLevel;
	}

	public String getErrorMessage() {
		return m_errorMessage;
	}

	public int getErrorLevel() {
		return m_errorLevel;
	}
}
