/*
 * Builds one CmdLineProjectWorkspace per call from the given project and settings, using the
 * history and logging options fixed at construction. If a listener was supplied, it is attached to
 * each workspace.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectWorkspaceListener;

/**
 * Default implementation of {@link CmdLineWorkspaceFactory} creating the default {@link CmdLineProjectWorkspace}
 * instance.
 */
public class DefaultCmdLineWorkspaceFactory implements CmdLineWorkspaceFactory {

	private final ProjectWorkspaceListener projectWorkspaceListener;
	/**
	 * The same history instance goes to every workspace this factory creates.
	 */
	private final ExecutionHistory execHistory;
	private final ResultsServerUrlCmdLineLogging options;
	
	public DefaultCmdLineWorkspaceFactory(ProjectWorkspaceListener projectWorkspaceListener, ExecutionHistory execHistory, ResultsServerUrlCmdLineLogging options) {
		this.projectWorkspaceListener = projectWorkspaceListener;
		this.execHistory = execHistory;
		this.options = options;
	}

	@Override
	public CmdLineProjectWorkspace create(TestBatchExecutor batchExecutor, Project project, ExecutionSettings execSettings) {
		CmdLineProjectWorkspace workspace = new CmdLineProjectWorkspace(project, execHistory, execSettings, this.options, true);
		// A null listener is allowed; the workspace is then returned with no listener added.
		if (projectWorkspaceListener != null) {
			workspace.addProjectWorkspaceListener(projectWorkspaceListener);
		}
		return workspace;
	}
}
