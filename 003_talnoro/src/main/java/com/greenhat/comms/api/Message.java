package com.greenhat.comms.api;

import java.io.Serializable;
import java.util.UUID;

/**
 * A message between an agent and the engine processes it starts. A request gets a new
 * correlation id; its reply carries the request's id back.
 */
public abstract class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private String correlationId = UUID.randomUUID().toString();

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(final String correlationId) {
		this.correlationId = correlationId;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + correlationId + "]";
	}
}
