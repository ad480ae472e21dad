package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

import java.util.List;

/** Asks an engine for the details of resources of its project. */
public class GetResourceDetails extends Message {

	private static final long serialVersionUID = 1L;

	private final List<String> resources;

	public GetResourceDetails(final List<String> resources) {
		this.resources = resources;
	}

	public List<String> getResources() {
		return resources;
	}
}
