/*
 * Common checked base for the JMX exceptions here, so callers such as the JMXAgentAPI getters can
 * declare one type.
 */
package com.talnoro.ghTester.performance.agent;

public class JMXException extends Exception {

	private static final long serialVersionUID = 8911140157670776421L;

	public JMXException() {
		super();
	}

	public JMXException(String message) {
		super(message);
	}

	public JMXException(Throwable cause) {
		super(cause);
	}

	public JMXException(String message, Throwable cause) {
		super(message, cause);
	}

}
