/*
 * Logs the project's RTCP session off when its workspace closes, using the stored logon parameters
 * and access token, but only for a project permissioned by RTCP. All other event types are
 * ignored.
 */
package com.talnoro.ghTester.auth;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.ghTester.project.core.ProjectWorkspaceEvent;
import com.talnoro.ghTester.project.core.ProjectWorkspaceListener;

import java.util.logging.Logger;

/**
 * Logs the current user off RTCP when the workspace is closed.
 *
 */
public class AuthWorkspaceListener  implements ProjectWorkspaceListener {

	private static final Logger LOGGER = Logger.getLogger(AuthWorkspaceListener.class.getName());
	
	@Override
	public void workspaceEvent(ProjectWorkspaceEvent event) {
		if(event.getType() == ProjectWorkspaceEvent.ProjectWorkspaceEventType.WORKSPACE_CLOSED) {
			Project proj = event.getSource().getProject();

			// The logoff needs the logon parameters, definition and permission settings. If the
			// project or any of these is missing, only a fine-level message is logged, even though
			// its text mentions only the project.
			if(proj!= null && proj.getProjectLogon() != null && proj.getProjectLogon().getProjectLogonParameters() != null && proj.getProjectDefinition() != null && proj.getProjectDefinition().getPermissionsSettings()!=null   ) {
				if(proj.getProjectDefinition().getPermissionsSettings().isPermissionedByRTCP()) {
					ProjectLogon.performRTCPLogoff(proj,proj.getProjectLogon().getProjectLogonParameters(),proj.getProjectDefinition().getAccessToken());
				}
			} else {
				LOGGER.fine(ProjectWorkspaceEvent.ProjectWorkspaceEventType.WORKSPACE_CLOSED+" event does not have associated project");
			}

		}
	}

}
