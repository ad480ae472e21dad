/*
 * Keeps the workbench window title in step with the project's environment: as a project listener,
 * it rebuilds the title from the workspace whenever an environment-change event arrives.
 */
package com.talnoro.ghTester.gui.workspace.environment.model;

import com.talnoro.eclipse.ui.application.IWorkbenchWindowConfigurer;
import com.talnoro.ghTester.GHTesterWorkbenchUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;

public class WorkspaceEnvironmentListener implements ProjectListener {

	private final IWorkbenchWindowConfigurer m_configurer;
	private final GHTesterWorkspace m_workspace;
	
	public WorkspaceEnvironmentListener(GHTesterWorkspace workspace, IWorkbenchWindowConfigurer configurer){
		m_workspace = workspace;
		m_configurer = configurer;
	}
	
	public void projectEvent(ProjectEvent event) {
		// Other event types are ignored, so the title is recomputed only when the environment
		// changes.
		if (event.getType() == ProjectEvent.Type.ENVIRONMENT_CHANGED) {
			m_configurer.setTitle(GHTesterWorkbenchUtils.getMainFrameTitle(m_workspace));
		}
	}
}
