package com.talnoro.ghviewer.dictionary;

import java.util.Collection;

/**
 * The plugins a dictionary factory knows.
 */
public interface IDictionaryPluginRepository {

	/**
	 * @return the plugin, or null when none has that unique name.
	 */
	IDictionaryPlugin getPlugin(String uniqueName);

	Collection<IDictionaryPlugin> getAvailablePlugins();

	Collection<IDictionaryPluginCounter> getAllCounters();
}
