/*
 * Changes the stub properties and response time settings of an execution that is already running,
 * named by its execution id. Unlike EngineRunResource, it carries no pass-through settings,
 * environment or resource.
 */
package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;
import com.greenhat.comms.catalog.beans.Property;
import com.greenhat.comms.catalog.beans.ResponseTimeConfig;

import java.util.List;

/** Asks an engine to change the properties of a running execution. */
public class EngineUpdateResource extends Message {

	private static final long serialVersionUID = 1L;

	private final String executionId;
	/**
	 * Both lists are stored as given, without a copy, and are sent as they stand when the message
	 * is serialized.
	 */
	private final List<Property> stubProperties;
	private final List<ResponseTimeConfig> responseTimeConfigs;

	public EngineUpdateResource(final String executionId, final List<Property> stubProperties,
			final List<ResponseTimeConfig> responseTimeConfigs) {
		this.executionId = executionId;
		this.stubProperties = stubProperties;
		this.responseTimeConfigs = responseTimeConfigs;
	}

	public String getExecutionId() {
		return executionId;
	}

	public List<Property> getStubProperties() {
		return stubProperties;
	}

	public List<ResponseTimeConfig> getResponseTimeConfigs() {
		return responseTimeConfigs;
	}
}
