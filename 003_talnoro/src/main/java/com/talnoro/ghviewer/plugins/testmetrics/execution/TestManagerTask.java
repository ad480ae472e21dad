/*
 * Turns a saved panel config into one ExecutionSettings holding the project, optional environment
 * and one run target per listed test, then runs it and collects timings. The constructor hands the
 * shared timings list to a TimedTestExecutionHistory, which goes into the workspace factory and
 * then the executor, so run() fills the list getTimings returns. Call run() before reading timings
 * and closeWorkspace() when done.
 */
package com.talnoro.ghviewer.plugins.testmetrics.execution;

import com.talnoro.config.Config;
import com.talnoro.ghTester.commandline.ExecutionSettings;
import com.talnoro.ghTester.commandline.StringRunTarget;
import com.talnoro.ghviewer.plugins.testmetrics.GHTesterRunAnalysisDatasourceConfigPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class TestManagerTask
{
	private final TimedTestWorkspaceFactory m_factory;

	private ExecutionSettings[] 			m_settings;

	private ArrayList<ExecutionSettings> 	m_jobList;

	private final TimedTestExecutionHistory	m_history;

	private final TimedTestExecutor		 	m_batch;

	private final ArrayList<TestDuration> 	m_timings = new ArrayList<TestDuration>();

	public TestManagerTask( Config config )
	{
		// X_addJobs must come first because it sets m_settings, which run() passes on; -1 means no
		// project was set, and m_settings then stays null.
		int res = X_addJobs( config );
		System.out.println( "Number of tests loaded: " + res );
		m_history = new TimedTestExecutionHistory( m_timings );
		m_factory = new TimedTestWorkspaceFactory( m_history );
		m_batch = new TimedTestExecutor( m_factory );
	}

	public void run()
	{
		m_batch.execute( m_settings );
	}

	public ExecutionSettings[] getExecutionSettings()
	{
		return m_settings;
	}

	public ArrayList<TestDuration> getTimings()
	{
		return m_timings;
	}

	public void closeWorkspace()
	{
		m_batch.closeWorkspace();
	}

	/**
	 * Builds a single ExecutionSettings shared by all tests, since they share one project and
	 * environment, so the job list holds one entry after a normal return and none after a -1
	 * return.
	 */
	private int X_addJobs( Config config )
	{
		Iterator iter = config.getChildren().iterator();
		Config tempTest = null;
		ExecutionSettings settings = new ExecutionSettings();
		String path = "";
		int numLoaded = 0;
		m_jobList = new ArrayList<ExecutionSettings>();

		if( config.getString( GHTesterRunAnalysisDatasourceConfigPanel.CONFIG_PROJECT ) == null
			|| config.getString( GHTesterRunAnalysisDatasourceConfigPanel.CONFIG_PROJECT ).equals( "" ) )
			return -1;

		String proj = config.getString( GHTesterRunAnalysisDatasourceConfigPanel.CONFIG_PROJECT );
		settings.setProjectPath( proj );

		// A missing or empty environment is passed on as null.
		if( config.getString( GHTesterRunAnalysisDatasourceConfigPanel.CONFIG_ENVIRONMENT ) == null
			|| config.getString( GHTesterRunAnalysisDatasourceConfigPanel.CONFIG_ENVIRONMENT ).equals( "" ) )
			settings.setEnvironmentArgument( null );
		else
			settings.setEnvironmentArgument( config.getString( GHTesterRunAnalysisDatasourceConfigPanel.CONFIG_ENVIRONMENT, null ) );

		while( iter.hasNext() )
		{
			tempTest = (Config)iter.next();
			path = tempTest.getString( GHTesterRunAnalysisDatasourceConfigPanel.CONFIG_TEST );
			// Keeps the part after the project folder. For proj "/w/p/p.ghp", "/w/p" has length 4,
			// so "/w/p/t/a.tsq" becomes "t/a.tsq". This needs a test path under that folder; a proj
			// without a separator keeps the whole test path.
			path = path.substring(  Math.max( proj.lastIndexOf( File.separatorChar ), proj.lastIndexOf( '/' ) ) + 1, path.length() );
			// make the path project-relative with '/' separators
			path = path.replace( File.separatorChar, '/' );
			settings.add( new StringRunTarget( path ) );
			numLoaded++;
		}

		m_jobList.add( settings );

		// The executor takes an array, so the list is copied into one sized to its entries.
		m_settings = m_jobList.toArray( new ExecutionSettings[ m_jobList.size() ] );
		return numLoaded;
	}
}
