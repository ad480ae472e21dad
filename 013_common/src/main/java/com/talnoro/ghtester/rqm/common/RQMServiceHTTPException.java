/*
 * Carries the HTTP status code of an unexpected response so callers can branch on it, as the 412
 * retry in RemoteRQMService.write does.
 */
package com.talnoro.ghtester.rqm.common;

public class RQMServiceHTTPException extends RQMServiceException {

	private static final long serialVersionUID = 1L;

	private final int httpStatusCode;

	public RQMServiceHTTPException(int httpStatusCode, String response) {
		super("Unexpected http status code: " + httpStatusCode + ", Response body: \n" + response);
		this.httpStatusCode = httpStatusCode;
	}

	public final int getHttpStatusCode() {
		return httpStatusCode;
	}
}
