/*
 * Wraps one plugin element of the configuration. It keeps the element's id and name, keeps its
 * subsource definitions as raw Config children, and builds a flat list of counter descriptions
 * from the counter children of every subsource. DictionaryDatasourceImpl and DatasourceFactoryImpl
 * take the subsource definitions and build subsources and groupings from them.
 * getConfigurationPanel wraps the given settings in a PluginConfigPanel.
 */
package com.talnoro.ghviewer.dictionary.impl;

import com.talnoro.config.Config;
import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.ghviewer.dictionary.IDictionaryPlugin;
import com.talnoro.ghviewer.dictionary.IDictionaryPluginConfig;
import com.talnoro.ghviewer.dictionary.IDictionaryPluginCounter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A plugin as plugins.xml declares it: its subsources, their attributes and counters.
 */
public class DictionaryPluginImpl implements IDictionaryPlugin {

	private final String m_uniqueName;
	private final String m_friendlyName;
	private final List<Config> m_subsources;
	private final List<IDictionaryPluginCounter> m_counters = new ArrayList<IDictionaryPluginCounter>();

	public DictionaryPluginImpl(Config definition) {
		m_uniqueName = definition.getString("id");
		m_friendlyName = definition.getString("name");
		m_subsources = definition.getChildrenCalled("subsource");
		for (Config subsource : m_subsources) {
			for (final Config counter : subsource.getChildrenCalled("counter")) {
				// Each anonymous counter reads its name and description from its Config element on
				// every call instead of storing them.
				m_counters.add(new IDictionaryPluginCounter() {
					@Override
					public IDictionaryPlugin getPlugin() {
						return DictionaryPluginImpl.this;
					}

					@Override
					public String getFriendlyName() {
						return counter.getString("name");
					}

					@Override
					public String getDescription() {
						// A counter without a description gives an empty string rather than null.
						return counter.getString("description", "");
					}
				});
			}
		}
	}

	@Override
	public String getUniqueName() {
		return m_uniqueName;
	}

	@Override
	public String getFriendlyName() {
		return m_friendlyName;
	}

	/**
	 * @return the subsource definitions: id, name, dynamic, attribute and counter children
	 */
	public List<Config> getSubsourceDefinitions() {
		return Collections.unmodifiableList(m_subsources);
	}

	@Override
	public Collection<IDictionaryPluginCounter> getCounters() {
		return Collections.unmodifiableList(m_counters);
	}

	@Override
	public IDictionaryPluginConfig getConfigurationPanel(Component parent, Config configuration, IComponentFactory componentFactory) throws DictionaryPluginException {
		if (configuration == null) {
			// A null configuration means the probe has no settings to edit, so no panel is built.
			throw new DictionaryPluginException("The probe " + m_friendlyName + " has no settings");
		}
		return new PluginConfigPanel(configuration, componentFactory);
	}
}
