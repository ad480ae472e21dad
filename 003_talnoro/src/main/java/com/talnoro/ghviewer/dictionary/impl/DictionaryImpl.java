/*
 * Builds one DictionaryDatasourceImpl for each plugin of the repository, keyed by plugin unique
 * name in the repository's order, and one SQLHandlerImpl over the shared pool. Datasources reach
 * the pool through getConnectionPool for their own queries, while series values are read through
 * the SQL handler. Subsource lookups walk the datasources in that insertion order.
 */
package com.talnoro.ghviewer.dictionary.impl;

import com.talnoro.ghviewer.api.IDatasourceFactory;
import com.talnoro.ghviewer.dictionary.IDictionary;
import com.talnoro.ghviewer.dictionary.IDictionaryDatasource;
import com.talnoro.ghviewer.dictionary.IDictionaryPlugin;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;
import com.talnoro.ghviewer.dictionary.ISQLHandler;
import com.talnoro.ghviewer.IViewerDbConnectionPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One datasource for each plugin of the repository, all read through one SQL handler.
 */
public class DictionaryImpl implements IDictionary {

	/**
	 * Ordered as the repository lists its plugins, so getSubsources returns subsources grouped
	 * plugin by plugin.
	 */
	private final Map<String, DictionaryDatasourceImpl> m_datasources = new LinkedHashMap<String, DictionaryDatasourceImpl>();
	private final SQLHandlerImpl m_sqlHandler;
	private final IViewerDbConnectionPool m_pool;

	public DictionaryImpl(DictionaryPluginRepository repository, IViewerDbConnectionPool pool) {
		m_pool = pool;
		m_sqlHandler = new SQLHandlerImpl(pool);
		for (IDictionaryPlugin plugin : repository.getAvailablePlugins()) {
			// The cast holds for DictionaryPluginRepository, whose plugins are
			// DictionaryPluginImpl; any other IDictionaryPlugin would throw ClassCastException
			// here.
			m_datasources.put(plugin.getUniqueName(), new DictionaryDatasourceImpl(this, (DictionaryPluginImpl) plugin));
		}
	}

	@Override
	public Collection<IDictionaryDatasource> getDatasources() {
		return Collections.<IDictionaryDatasource>unmodifiableCollection(m_datasources.values());
	}

	@Override
	public Collection<IDictionarySubsource> getSubsources() {
		// A fresh list on each call, so callers may change it without touching the datasources.
		List<IDictionarySubsource> subsources = new ArrayList<IDictionarySubsource>();
		for (DictionaryDatasourceImpl datasource : m_datasources.values()) {
			subsources.addAll(datasource.getSubsources());
		}
		return subsources;
	}

	@Override
	public List<IDictionarySubsource> getSubsources(Collection<String> pluginIds) {
		List<IDictionarySubsource> subsources = new ArrayList<IDictionarySubsource>();
		// Unknown plugin ids are skipped silently, and a repeated id adds its subsources twice.
		for (String id : pluginIds) {
			DictionaryDatasourceImpl datasource = m_datasources.get(id);
			if (datasource != null) {
				subsources.addAll(datasource.getSubsources());
			}
		}
		return subsources;
	}

	@Override
	public ISQLHandler getSQLHandler() {
		return m_sqlHandler;
	}

	@Override
	public IDatasourceFactory getDatasourceFactory(String pluginUniqueName) throws DictionaryPluginException {
		DictionaryDatasourceImpl datasource = m_datasources.get(pluginUniqueName);
		if (datasource == null) {
			// Unlike getSubsources, this method treats an unknown name as an error rather than
			// skipping it.
			throw new DictionaryPluginException("No plugin " + pluginUniqueName);
		}
		return new DatasourceFactoryImpl(datasource);
	}

	IViewerDbConnectionPool getConnectionPool() {
		return m_pool;
	}
}
