/*
 * Unchecked error the service throws when a response cannot be parsed, and when fetching or
 * parsing fails inside the iterator returned by readAll.
 */
package com.talnoro.ghtester.rqm.common;

public class RQMRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 8952817257961464376L;

	public RQMRuntimeException() {
		super();
	}

	public RQMRuntimeException(String message) {
		super(message);
	}

	public RQMRuntimeException(Throwable cause) {
		super(cause);
	}

	public RQMRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
