/*
 * A push-button action that lets the user log on to the project again as a different user, through
 * a logon dialog. It registers itself as a listener on the workspace project when constructed and
 * re-checks whether it is enabled on each logon change. Running it picks the RTCP or the LDAP
 * logon path from the project's permission settings and installs the new logon on the project. For
 * RTCP it then logs the previous session off.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.DialogLogonParameterFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.ghTester.project.core.ProjectLogonParameters;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import org.eclipse.core.runtime.OperationCanceledException;

public class SwitchUserAction extends Action implements ProjectListener {
	private final GHTesterWorkspace	workspace;
	private final IWorkbenchWindow	workbenchWindow;

	public SwitchUserAction(GHTesterWorkspace workspace, IWorkbenchWindow workbenchWindow) {
		this.workspace = workspace;
		this.workbenchWindow = workbenchWindow;

		setText(GHMessages.SwitchUserAction_switchUser);
		setStyle(AS_PUSH_BUTTON);
		setToolTipText(GHMessages.SwitchUserAction_switchUser);
		setGuideAccessibleName("switchuser");

		// Only the project present at construction is listened to; the enabled state is also set
		// once here because no logon change event has fired yet.
		workspace.getProject().addProjectListener(this);
		setEnabledState(workspace.getProject());
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		Project project = workspace.getProject();
		JFrame frame = workbenchWindow.getFrame();

		// The dialog-backed factory supplies credentials to the logon call; both branches dispose
		// it in their finally blocks, whether the logon succeeds, fails or is cancelled.
		DialogLogonParameterFactory dlpf = new DialogLogonParameterFactory(frame, GHMessages.SwitchUserAction_pleaseProvide, true);

		if (project.getProjectDefinition().getPermissionsSettings().isPermissionedByRTCP()) {
			// The previous logon parameters and access token are saved before the new logon
			// replaces them, because the logoff that follows needs the old session's values.
			ProjectLogonParameters prevPLP = project.getProjectLogon().getProjectLogonParameters();
			String prevAccessToken = project.getProjectDefinition().getAccessToken();
			try {
				project.setProjectLogon(ProjectLogon.performManualRTCPLogon(null, project.getProjectDefinition().getPermissionsSettings(), dlpf, project.getProjectDefinition()));
				// Logoff runs only after the new logon has succeeded and been set; if the logon
				// throws or is cancelled, this line is skipped and the old session stays in place.
				ProjectLogon.performRTCPLogoff(project, prevPLP, prevAccessToken);
			} catch (ProjectLogon.ProjectLogonUnavailableException plue) {
				String msg = MessageFormat.format(GHMessages.ProjectLogon_serverNotAvailableWarning, project.getProjectDefinition().getGHServerURL());
				// An unreachable server is reported to the user as information naming the server
				// URL, and the project logon is left unchanged.
				GeneralGUIUtils.showInfoWithTitle(msg, GHMessages.ProjectLogon_informationalTitle, frame);
			} catch (ProjectLogon.ProjectLogonException ple) {
				// A failed logon is logged at FINEST only, with no message shown to the user.
				Logger.getLogger(getClass().getName()).log(Level.FINEST, GHMessages.SwitchUserAction_switchUserFailed, ple);
			} catch (OperationCanceledException oce) {
				// Dialog cancelled. Nothing to do
			} finally {
				dlpf.dispose();
			}
		} else {
			try {
				// The LDAP path replaces the logon without a logoff call for the previous session.
				project.setProjectLogon(ProjectLogon.performManualLdapLogon(null, project.getProjectDefinition().getPermissionsSettings(), dlpf, project));
			} catch (ProjectLogon.ProjectLogonException ple) {
				Logger.getLogger(getClass().getName()).log(Level.FINEST, GHMessages.SwitchUserAction_switchUserFailed, ple);
			} catch (OperationCanceledException oce) {
				// Dialog cancelled. Nothing to do...
			} finally {
				dlpf.dispose();
			}
		}
	}

	@Override
	public void run() {
		// runWithEvent never reads its event, so passing null is enough.
		runWithEvent(null);
	}

	@Override
	public void projectEvent(ProjectEvent event) {
		// Other event types are ignored, since only a logon change can alter the enabled state.
		if (event.getType() == ProjectEvent.Type.LOGON_CHANGE) {
			setEnabledState(event.getProject());
		}
	}

	private void setEnabledState(Project project) {
		boolean enabled = false;

		// With no logon the action is disabled; otherwise it is enabled when the logon is
		// permissioned or changable.
		if (project.getProjectLogon() != null) {
			enabled = project.getProjectLogon().isPermissioned() || project.getProjectLogon().isChangable();
		}

		setEnabled(enabled);
	}
}
