package com.talnoro.ghviewer.api;

import com.talnoro.config.ConfigException;

/**
 * Creates the parts of one kind of datasource.
 */
public interface IDatasourceFactory {

	IDatasourceBrowserBranch createBrowserBranch();

	IDatasource createDatasource() throws ConfigException;
}
