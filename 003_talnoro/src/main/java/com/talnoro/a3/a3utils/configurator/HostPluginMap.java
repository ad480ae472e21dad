package com.talnoro.a3.a3utils.configurator;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps each host plug-in (the bundle whose code uses third-party libraries) to the user library
 * roots of its library providers and the {@link PathSet}s set for them in the installation's
 * library settings.
 */
public class HostPluginMap {

	private static HostPluginMap s_instance;

	private final LibraryConfig config;

	HostPluginMap(final LibraryConfig config) {
		this.config = config;
	}

	public static synchronized HostPluginMap getInstance() {
		if (s_instance == null) {
			s_instance = new HostPluginMap(new LibraryConfig(null));
		}
		return s_instance;
	}

	/** @return user library root to the path sets of every provider of the host plug-in */
	public Multimap<String, PathSet> getUserLibRootToLibMgrJarsMap(final String hostPlugin) {
		return getUserLibRootToLibMgrJarsMap(hostPlugin, (UserLibsPublishFilter) null);
	}

	/** @return the path sets of the host plug-in's providers under the one user library root */
	public Multimap<String, PathSet> getUserLibRootToLibMgrJarsMap(final String hostPlugin, final String userLibRoot) {
		return getUserLibRootToLibMgrJarsMap(hostPlugin, new UserLibsPublishFilter() {
			@Override
			public boolean exclude(final String jarsRootDirectoryName, final String providerId) {
				return !jarsRootDirectoryName.equals(userLibRoot);
			}
		});
	}

	/**
	 * @param filter leaves providers out; null keeps them all
	 * @return user library root to the path sets of the host plug-in's providers that the filter keeps
	 */
	public Multimap<String, PathSet> getUserLibRootToLibMgrJarsMap(final String hostPlugin, final UserLibsPublishFilter filter) {
		final Multimap<String, PathSet> result = HashMultimap.create();
		for (final Plugin plugin : config.getPlugins()) {
			if (plugin.getHostPlugin().equals(hostPlugin)
					&& (filter == null || !filter.exclude(plugin.getUserLibRoot(), plugin.getId()))) {
				result.putAll(plugin.getUserLibRoot(), plugin.getPathSets());
			}
		}
		return result;
	}

	public Set<String> getUserLibRootsForHostPlugin(final String hostPlugin) {
		return getUserLibRootToLibMgrJarsMap(hostPlugin).keySet();
	}

	/** @return each user library root to the descriptions of its providers */
	public Map<String, String> getUserLibRootToProviderDescriptions() {
		final Map<String, Set<String>> descriptions = new LinkedHashMap<String, Set<String>>();
		for (final Plugin plugin : config.getPlugins()) {
			descriptions.computeIfAbsent(plugin.getUserLibRoot(), root -> new LinkedHashSet<String>()).add(plugin.getDescription());
		}
		final Map<String, String> result = new LinkedHashMap<String, String>();
		for (final Map.Entry<String, Set<String>> entry : descriptions.entrySet()) {
			result.put(entry.getKey(), String.join(", ", entry.getValue())); //$NON-NLS-1$
		}
		return result;
	}
}
