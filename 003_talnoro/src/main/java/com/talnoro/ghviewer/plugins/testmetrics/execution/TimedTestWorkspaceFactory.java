/*
 * Creates a TimedTestProjectWorkspace per requested project, passing every workspace the one
 * history given at construction, so all runs report into the same timings.
 */
package com.talnoro.ghviewer.plugins.testmetrics.execution;

import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.commandline.CmdLineWorkspaceFactory;
import com.talnoro.ghTester.commandline.ExecutionHistory;
import com.talnoro.ghTester.commandline.ExecutionSettings;
import com.talnoro.ghTester.commandline.TestBatchExecutor;
import com.talnoro.ghTester.project.core.Project;

public class TimedTestWorkspaceFactory implements CmdLineWorkspaceFactory
{
	private final ExecutionHistory m_execHistory;

	public TimedTestWorkspaceFactory(ExecutionHistory execHistory)
	{
		m_execHistory = execHistory;
	}

	@Override
	public CmdLineProjectWorkspace create(TestBatchExecutor creator, Project project, ExecutionSettings args)
	{
		return new TimedTestProjectWorkspace(project, m_execHistory, args);
	}
}
