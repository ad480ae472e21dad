/*
 * Checked exception raised when a JMX connection or MBean check fails; JMXAPI.connect() builds it
 * with a host:port message.
 */
package com.talnoro.ghTester.performance.agent;

public class JMXConnectionException extends JMXException {

	private static final long serialVersionUID = -1855036409700750542L;

	public JMXConnectionException() {
	}

	public JMXConnectionException(String message) {
		super(message);
	}

	public JMXConnectionException(Throwable cause) {
		super(cause);
	}

	public JMXConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

}
