/*
 * Checked exception for a failed remote operation; JMXAPI passes the method or attribute name as
 * message and the underlying JMX exception as cause.
 */
package com.talnoro.ghTester.performance.agent;

public class RemoteActionFailedException extends JMXException {

	private static final long serialVersionUID = -8325420028015680697L;

	public RemoteActionFailedException() {
	}

	public RemoteActionFailedException(String method, Throwable cause) {
		super(method,cause);
	}

	public RemoteActionFailedException(String message) {
		super(message);
	}

	public RemoteActionFailedException(Throwable cause) {
		super(cause);
	}

}
