package com.talnoro.ghviewer.dictionary;

import com.talnoro.config.Config;
import com.talnoro.jdbc.DbConnectionPool;

/**
 * Builds dictionaries over a results database.
 */
public interface IDictionaryFactory {

	IDictionaryPluginRepository getPluginRepository();

	/**
	 * @param config configMode (ALL_PROBES) and the database settings
	 * @param connectionPool the pool of the results database the dictionary reads
	 */
	IDictionary createDictionaryInstance(Config config, DbConnectionPool connectionPool) throws DictionaryFactoryException;
}
