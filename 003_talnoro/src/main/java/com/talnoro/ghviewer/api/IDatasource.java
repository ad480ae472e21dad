package com.talnoro.ghviewer.api;

import com.talnoro.config.ConfigException;

/**
 * A source of probe data.
 */
public interface IDatasource {

	/**
	 * @return the subsources and counters of the data this source gives.
	 */
	IDatasourceSchema createSchema() throws ConfigException;
}
