package com.greenhat.comms.catalog;

/** The reply to RunIteration when it failed. */
public class RunIterationResponse extends Response {

	private static final long serialVersionUID = 1L;

	public RunIterationResponse(final String correlationId, final ResponseCode responseCode, final String error) {
		super(correlationId, responseCode, error);
	}
}
