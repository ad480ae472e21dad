/*
 * Carries only what Response holds: the SetPace request's correlation id, an outcome code and an
 * error text.
 */
package com.greenhat.comms.catalog;

/** The reply to SetPace. */
public class SetPaceResponse extends Response {

	private static final long serialVersionUID = 1L;

	public SetPaceResponse(final String correlationId, final ResponseCode responseCode, final String error) {
		super(correlationId, responseCode, error);
	}
}
