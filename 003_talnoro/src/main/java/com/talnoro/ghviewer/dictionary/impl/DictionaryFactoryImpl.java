/*
 * Creates dictionaries over a results database pool, sharing one plugin repository that is loaded
 * on first use. Only the ALL_PROBES mode is accepted, and it is also the default when configMode
 * is unset.
 */
package com.talnoro.ghviewer.dictionary.impl;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.dictionary.DictionaryFactoryException;
import com.talnoro.ghviewer.dictionary.IDictionary;
import com.talnoro.ghviewer.dictionary.IDictionaryFactory;
import com.talnoro.ghviewer.dictionary.IDictionaryPluginRepository;
import com.talnoro.jdbc.DbConnectionPool;

/**
 * Builds dictionaries of every plugin of the repository (configMode ALL_PROBES) over a results
 * database pool.
 */
public class DictionaryFactoryImpl implements IDictionaryFactory {

	public static final String ALL_PROBES = "ALL_PROBES";

	/**
	 * Shared by every factory instance and built under the class lock in X_getRepository, so
	 * plugins.xml is parsed once after a successful load; a failed load leaves it null and the
	 * next call tries again.
	 */
	private static DictionaryPluginRepository s_repository;

	@Override
	public IDictionaryPluginRepository getPluginRepository() {
		try {
			return X_getRepository();
		} catch (ConfigException e) {
			// Rethrown unchecked because this method, unlike createDictionaryInstance, declares no
			// checked exception.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static synchronized DictionaryPluginRepository X_getRepository() throws ConfigException {
		if (s_repository == null) {
			s_repository = new DictionaryPluginRepository();
		}
		return s_repository;
	}

	@Override
	public IDictionary createDictionaryInstance(Config config, DbConnectionPool connectionPool) throws DictionaryFactoryException {
		String mode = config.getString("configMode", ALL_PROBES);
		if (!ALL_PROBES.equals(mode)) {
			throw new DictionaryFactoryException("Unsupported dictionary mode: " + mode);
		}
		if (connectionPool == null) {
			throw new DictionaryFactoryException("No results database connection pool");
		}
		try {
			return new DictionaryImpl(X_getRepository(), new ViewerDbConnectionPool(connectionPool));
		} catch (ConfigException e) {
			throw new DictionaryFactoryException(e.getMessage(), e);
		}
	}
}
