package com.talnoro.ghviewer.dictionary.impl;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.IDatasource;
import com.talnoro.ghviewer.api.IDatasourceBrowserBranch;
import com.talnoro.ghviewer.api.IDatasourceFactory;
import com.talnoro.ghviewer.plugins.logvalue.LogValueDatasource;

/**
 * The datasource parts of a plugin of the dictionary. Its series are grouped by the attributes a
 * subsource declares with group="true"; only a plugin with a dynamic subsource (the log values)
 * has a datasource of its own here, which lists its counters.
 */
public class DatasourceFactoryImpl implements IDatasourceFactory {

	private final DictionaryDatasourceImpl m_datasource;

	public DatasourceFactoryImpl(DictionaryDatasourceImpl datasource) {
		m_datasource = datasource;
	}

	@Override
	public IDatasourceBrowserBranch createBrowserBranch() {
		return new IDatasourceBrowserBranch() {
			@Override
			public String[] getCounterGroupings(String subsourceId) {
				for (Config subsource : ((DictionaryPluginImpl) m_datasource.getPlugin()).getSubsourceDefinitions()) {
					if (subsource.getString("id").equals(subsourceId)) {
						java.util.List<String> groups = new java.util.ArrayList<String>();
						for (Config attribute : subsource.getChildrenCalled("attribute")) {
							if (attribute.getBoolean("group", false)) {
								groups.add(attribute.getString("id"));
							}
						}
						return groups.isEmpty() ? null : groups.toArray(new String[0]);
					}
				}
				return null;
			}
		};
	}

	@Override
	public IDatasource createDatasource() throws ConfigException {
		for (Config subsource : ((DictionaryPluginImpl) m_datasource.getPlugin()).getSubsourceDefinitions()) {
			if (subsource.getBoolean("dynamic", false)) {
				return new LogValueDatasource();
			}
		}
		throw new ConfigException(m_datasource.getPlugin().getFriendlyName() + " has no datasource here");
	}

}
