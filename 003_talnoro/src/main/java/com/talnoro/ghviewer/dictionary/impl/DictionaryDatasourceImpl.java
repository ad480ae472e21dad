/*
 * Groups the subsources of one plugin within a dictionary and holds the execution ids used as
 * context when dynamic counters are read. The constructor builds one DictionarySubsourceImpl for
 * each subsource definition of the plugin and passes itself in, so each subsource can reach back
 * to this datasource and its dictionary. setContext copies the ids into a field, and
 * getDynamicCounters reads that copy. Counters read before any setContext call therefore see an
 * empty context.
 */
package com.talnoro.ghviewer.dictionary.impl;

import com.talnoro.config.Config;
import com.talnoro.ghviewer.dictionary.IDictionaryCounter;
import com.talnoro.ghviewer.dictionary.IDictionaryPlugin;
import com.talnoro.ghviewer.dictionary.IDictionaryDatasource;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;
import com.talnoro.ghviewer.plugins.logvalue.LogValueDatasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The subsources of one plugin in one dictionary, with the executions its dynamic counters are
 * read for.
 */
public class DictionaryDatasourceImpl implements IDictionaryDatasource {

	private final DictionaryImpl m_dictionary;
	private final DictionaryPluginImpl m_plugin;
	private final List<IDictionarySubsource> m_subsources = new ArrayList<IDictionarySubsource>();
	/**
	 * Starts empty and is replaced as a whole by setContext; volatile so a thread calling
	 * getDynamicCounters sees the latest assignment.
	 */
	private volatile List<Long> m_context = Collections.emptyList();

	public DictionaryDatasourceImpl(DictionaryImpl dictionary, DictionaryPluginImpl plugin) {
		m_dictionary = dictionary;
		m_plugin = plugin;
		for (Config definition : plugin.getSubsourceDefinitions()) {
			m_subsources.add(new DictionarySubsourceImpl(this, definition));
		}
	}

	@Override
	public IDictionaryPlugin getPlugin() {
		return m_plugin;
	}

	@Override
	public Collection<IDictionarySubsource> getSubsources() {
		return Collections.unmodifiableList(m_subsources);
	}

	@Override
	public void setContext(List<Long> executionIds) {
		// Copies the caller's list so later changes to it do not alter the context.
		m_context = new ArrayList<Long>(executionIds);
	}

	public List<Long> getContext() {
		return m_context;
	}

	DictionaryImpl getDictionary() {
		return m_dictionary;
	}

	/**
	 * Reads the log measurement counters of the executions of the context; a failure is logged and
	 * gives no counters.
	 */
	@Override
	public Collection<IDictionaryCounter> getDynamicCounters(IDictionarySubsource subsource) {
		// Only a dynamic subsource of this implementation has counters read from the database; any
		// other subsource yields an empty list.
		if (!(subsource instanceof DictionarySubsourceImpl) || !((DictionarySubsourceImpl) subsource).isDynamic()) {
			return Collections.emptyList();
		}
		LogValueDatasource datasource = new LogValueDatasource();
		datasource.setContext(m_context);
		Connection con = null;
		try {
			con = m_dictionary.getConnectionPool().getConnection();
			return datasource.getCounters(subsource, con);
		} catch (SQLException | ClassNotFoundException e) {
			Logger.getLogger(DictionaryDatasourceImpl.class.getName()).log(Level.WARNING, e.getMessage(), e);
			return Collections.emptyList();
		} finally {
			// The connection goes back to the pool whether reading succeeded or failed; it is null
			// only when getConnection itself threw.
			if (con != null) {
				m_dictionary.getConnectionPool().releaseConnection(con);
			}
		}
	}
}
