/*
 * Loads the plugin definitions from the plugins.xml resource once, at construction, into a map
 * keyed by plugin id in file order. A missing resource or a read error surfaces as
 * ConfigException.
 */
package com.talnoro.ghviewer.dictionary.impl;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghviewer.dictionary.IDictionaryPlugin;
import com.talnoro.ghviewer.dictionary.IDictionaryPluginCounter;
import com.talnoro.ghviewer.dictionary.IDictionaryPluginRepository;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugins declared in plugins.xml beside this class, in their order there.
 */
public class DictionaryPluginRepository implements IDictionaryPluginRepository {

	private final Map<String, DictionaryPluginImpl> m_plugins = new LinkedHashMap<String, DictionaryPluginImpl>();

	public DictionaryPluginRepository() throws ConfigException {
		// The resource is resolved relative to this class's package, and try-with-resources closes
		// the stream even when parsing fails.
		try (InputStream in = DictionaryPluginRepository.class.getResourceAsStream("plugins.xml")) {
			if (in == null) {
				throw new ConfigException("plugins.xml is missing");
			}
			for (Config plugin : SimpleXMLConfig.create(in).getChildrenCalled("plugin")) {
				DictionaryPluginImpl impl = new DictionaryPluginImpl(plugin);
				// When two plugin elements share an id, the later definition replaces the earlier
				// one but keeps the first one's position in iteration order.
				m_plugins.put(impl.getUniqueName(), impl);
			}
		} catch (IOException e) {
			throw new ConfigException(e.getMessage(), e);
		}
	}

	@Override
	public DictionaryPluginImpl getPlugin(String uniqueName) {
		// Returns null for an unknown name.
		return m_plugins.get(uniqueName);
	}

	@Override
	public Collection<IDictionaryPlugin> getAvailablePlugins() {
		return Collections.<IDictionaryPlugin>unmodifiableCollection(m_plugins.values());
	}

	@Override
	public Collection<IDictionaryPluginCounter> getAllCounters() {
		// A fresh list joining each plugin's counters in plugin order.
		List<IDictionaryPluginCounter> counters = new ArrayList<IDictionaryPluginCounter>();
		for (IDictionaryPlugin plugin : m_plugins.values()) {
			counters.addAll(plugin.getCounters());
		}
		return counters;
	}
}
