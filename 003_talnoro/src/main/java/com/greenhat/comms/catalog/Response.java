package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

/** A reply to a request: it carries the request's correlation id, an outcome and an error. */
public abstract class Response extends Message {

	private static final long serialVersionUID = 1L;

	private ResponseCode responseCode;
	private String error;

	protected Response() {
	}

	protected Response(final String correlationId, final ResponseCode responseCode, final String error) {
		setCorrelationId(correlationId);
		this.responseCode = responseCode;
		this.error = error;
	}

	public ResponseCode getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(final ResponseCode responseCode) {
		this.responseCode = responseCode;
	}

	public String getError() {
		return error;
	}

	public void setError(final String error) {
		this.error = error;
	}
}
