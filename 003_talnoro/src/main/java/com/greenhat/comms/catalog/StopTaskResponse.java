/*
 * Holds nothing beyond Response: the StopTask request's correlation id, its outcome code and any
 * error text.
 */
package com.greenhat.comms.catalog;

/** The reply to StopTask. */
public class StopTaskResponse extends Response {

	private static final long serialVersionUID = 1L;

	public StopTaskResponse(final String correlationId, final ResponseCode responseCode, final String error) {
		super(correlationId, responseCode, error);
	}
}
