/*
 * Plugin entry point that returns a new run-analysis datasource, browser branch or config panel on
 * every call, and reports a fixed datasource name and the "ght_" table prefix.
 */
package com.talnoro.ghviewer.plugins.testmetrics;

import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.IDatasource;
import com.talnoro.ghviewer.api.IDatasourceBrowserBranch;
import com.talnoro.ghviewer.api.IDatasourceConfigPanel;
import com.talnoro.ghviewer.api.IDatasourceFactory;

public class GHTesterRunAnalysisDatasourceFactory
implements IDatasourceFactory
{
	/**
	 * Both constants are returned unchanged by getDatasourceName and getTablePrefix.
	 */
	private static final String DATASOURCE_NAME = "GHTesterRunAnalysisDatasource";
	private static final String TABLE_PREFIX = "ght_";

	@Override
	public IDatasourceBrowserBranch createBrowserBranch()
	{
		return new GHTesterRunAnalysisDatasourceBrowserBranch();
	}

	/**
	 * The returned panel is not built yet; the caller must call buildPanel before using it.
	 */
	public IDatasourceConfigPanel createConfigPanel() throws ConfigException
	{
		return new GHTesterRunAnalysisDatasourceConfigPanel();
	}

	@Override
	public IDatasource createDatasource() throws ConfigException
	{
		return new GHTesterRunAnalysisDatasource();
	}

	public String getDatasourceName()
	{
		return DATASOURCE_NAME;
	}

	public String getTablePrefix() {
		return TABLE_PREFIX;
	}
}
