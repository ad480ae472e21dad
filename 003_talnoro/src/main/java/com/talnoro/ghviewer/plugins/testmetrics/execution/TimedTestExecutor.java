/*
 * Runs test batches like its superclass and, after each settings run, feeds each target's recorded
 * transactions into the workspace's history.
 */
package com.talnoro.ghviewer.plugins.testmetrics.execution;

import com.talnoro.ghTester.commandline.CmdLineWorkspaceFactory;
import com.talnoro.ghTester.commandline.ExecutionSettings;
import com.talnoro.ghTester.commandline.RunTarget;
import com.talnoro.ghTester.commandline.TestBatchExecutor;
import com.talnoro.ghTester.performance.TransactionLogger;

public class TimedTestExecutor
extends TestBatchExecutor
{
	public TimedTestExecutor(CmdLineWorkspaceFactory workspaceFactory) {
		super( workspaceFactory );
	}

	/**
	 * Acts only when the workspace is a TimedTestProjectWorkspace holding a logger for the
	 * target's resource id; the history cast holds when the workspace came from
	 * TimedTestWorkspaceFactory with a TimedTestExecutionHistory.
	 */
	@Override
	protected void doPostExecute( ExecutionSettings settings )
	{
		for( RunTarget target : settings )
		{
			if( getWorkspace() instanceof TimedTestProjectWorkspace
				&& target != null )
			{
				TransactionLogger logger = ((TimedTestProjectWorkspace)getWorkspace()).getTransactionLogger( target.getResourceID( getWorkspace().getProject() ) );
				if( logger != null )
					logger.process(
						(TransactionLogger.TransactionProcessor)getWorkspace().getHistory(), target.getResourceID( getWorkspace().getProject() ) );
			}
		}
	}
}
