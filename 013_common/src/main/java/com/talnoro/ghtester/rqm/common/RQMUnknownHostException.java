/*
 * Reports a host that could not be resolved, with the request URI in the message.
 */
package com.talnoro.ghtester.rqm.common;

public class RQMUnknownHostException extends RQMServiceException {

	private static final long serialVersionUID = 1L;

	public RQMUnknownHostException(String requestUri) {
		super("unknown host at address: " + requestUri);
	}

}
