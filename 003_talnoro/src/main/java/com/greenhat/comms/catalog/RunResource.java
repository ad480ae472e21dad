package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

/** Asks an engine to run a resource of its project, in an environment where one is named. */
public class RunResource extends Message {

	private static final long serialVersionUID = 1L;

	private final String resource;
	private final String environment;

	public RunResource(final String resource, final String environment) {
		this.resource = resource;
		this.environment = environment;
	}

	public String getResource() {
		return resource;
	}

	public String getEnvironment() {
		return environment;
	}
}
