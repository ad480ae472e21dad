/*
 * Reports how an engine's attempt to run a resource for one execution turned out, using
 * EngineResponseCode rather than the ResponseCode of the Response classes.
 */
package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;
import com.greenhat.comms.catalog.beans.EngineResponseCode;

/** The reply to EngineRunResource. */
public class EngineRunResourceResponse extends Message {

	private static final long serialVersionUID = 1L;

	private final String executionId;
	private final EngineResponseCode responseCode;
	private final String error;

	public EngineRunResourceResponse(final String correlationId, final String executionId,
			final EngineResponseCode responseCode, final String error) {
		// Replaces the fresh UUID that Message drew so the reply carries the request's id; pass
		// the request's getCorrelationId() here.
		setCorrelationId(correlationId);
		this.executionId = executionId;
		this.responseCode = responseCode;
		this.error = error;
	}

	public String getExecutionId() {
		return executionId;
	}

	public EngineResponseCode getResponseCode() {
		return responseCode;
	}

	public String getError() {
		return error;
	}
}
