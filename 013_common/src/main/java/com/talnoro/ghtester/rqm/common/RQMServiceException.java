/*
 * Checked base exception for service calls; its auth, HTTP, I/O and unknown-host subclasses let
 * callers such as testConnection tell failures apart.
 */
package com.talnoro.ghtester.rqm.common;

public class RQMServiceException extends Exception {
	private static final long serialVersionUID = 6916330109416788346L;

	public RQMServiceException() {
		super();
	}

	public RQMServiceException(String message) {
		super(message);
	}

	public RQMServiceException(Throwable e) {
		super(e);
	}

	public RQMServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
