package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.project.core.Project;

/**
 * This interface can be used to create a {@link CmdLineProjectWorkspace} for executing a
 * test batch from the command line.
 */
public interface CmdLineWorkspaceFactory {

	/**
	 * Builds the workspace that runs a batch for the project with these settings.
	 */
	CmdLineProjectWorkspace create(TestBatchExecutor batchExecutor, Project project, ExecutionSettings execSettings);

}
