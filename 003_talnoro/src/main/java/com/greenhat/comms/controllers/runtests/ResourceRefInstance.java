package com.greenhat.comms.controllers.runtests;

import java.util.ArrayList;
import java.util.List;

/** A resource of the project to run, by the reference that the command line's -run takes. */
public class ResourceRefInstance {

	private final String resource;

	public ResourceRefInstance(final String resource) {
		this.resource = resource;
	}

	public String getResource() {
		return resource;
	}

	public static List<ResourceRefInstance> fromStringList(final List<String> resources) {
		final List<ResourceRefInstance> ret = new ArrayList<>(resources.size());
		for (final String resource : resources) {
			ret.add(new ResourceRefInstance(resource));
		}
		return ret;
	}

	@Override
	public String toString() {
		return resource;
	}
}
