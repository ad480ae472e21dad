package com.talnoro.a3.a3utils.configurator;

import java.util.Collections;
import java.util.List;

/**
 * A provider of third-party client libraries that the Library Manager configures, as defined in
 * libraries.properties: the plug-in that uses the libraries (its host plug-in), the user library
 * root they are published under, and its {@link PathSet}s.
 */
public class Plugin {

	private final String id;
	private final String description;
	private final String hostPlugin;
	private final String userLibRoot;
	private final List<PathSet> pathSets;

	Plugin(final String id, final String description, final String hostPlugin, final String userLibRoot, final List<PathSet> pathSets) {
		this.id = id;
		this.description = description;
		this.hostPlugin = hostPlugin;
		this.userLibRoot = userLibRoot;
		this.pathSets = pathSets;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	String getHostPlugin() {
		return hostPlugin;
	}

	String getUserLibRoot() {
		return userLibRoot;
	}

	public List<PathSet> getPathSets() {
		return Collections.unmodifiableList(pathSets);
	}

	/**
	 * @return true if every path set of the provider is set and found on disk
	 */
	public boolean isPresent() {
		for (final PathSet pathSet : pathSets) {
			if (!pathSet.isPresent()) {
				return false;
			}
		}
		return !pathSets.isEmpty();
	}
}
