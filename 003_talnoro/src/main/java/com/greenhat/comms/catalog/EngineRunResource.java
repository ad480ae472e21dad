/*
 * Carries, in one serializable message, everything an engine needs to run a stub for an execution:
 * the ids of the execution, asset and resource, the environment name, and three lists of settings
 * built from Property values. Every field is final and set once by the constructor. The
 * EngineRunResourceResponse reply is tied to this request through the correlation id that Message
 * draws at creation.
 */
package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;
import com.greenhat.comms.catalog.beans.PassThroughConfig;
import com.greenhat.comms.catalog.beans.Property;
import com.greenhat.comms.catalog.beans.ResponseTimeConfig;

import java.util.List;

/** Asks an engine to run a resource (an API stub) for an execution on the server. */
public class EngineRunResource extends Message {

	private static final long serialVersionUID = 1L;

	private final String executionId;
	private final String assetType;
	private final String resourceId;
	private final String environmentName;
	/**
	 * The three lists are stored as the caller passed them, not copied, and they must be
	 * serializable list implementations for the message to be sent.
	 */
	private final List<PassThroughConfig> passThroughConfigs;
	private final List<Property> stubProperties;
	private final List<ResponseTimeConfig> responseTimeConfigs;

	public EngineRunResource(final String executionId, final String assetType, final String resourceId,
			final String environmentName, final List<PassThroughConfig> passThroughConfigs,
			final List<Property> stubProperties, final List<ResponseTimeConfig> responseTimeConfigs) {
		this.executionId = executionId;
		this.assetType = assetType;
		this.resourceId = resourceId;
		this.environmentName = environmentName;
		this.passThroughConfigs = passThroughConfigs;
		this.stubProperties = stubProperties;
		this.responseTimeConfigs = responseTimeConfigs;
	}

	public String getExecutionId() {
		return executionId;
	}

	public String getAssetType() {
		return assetType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getEnvironmentName() {
		return environmentName;
	}

	public List<PassThroughConfig> getPassThroughConfigs() {
		return passThroughConfigs;
	}

	public List<Property> getStubProperties() {
		return stubProperties;
	}

	public List<ResponseTimeConfig> getResponseTimeConfigs() {
		return responseTimeConfigs;
	}
}
