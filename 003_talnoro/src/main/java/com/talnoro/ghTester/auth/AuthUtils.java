/*
 * Checks and renews a user's standing with the RTCP server of a project. Each check gets a fresh
 * AuthServiceClient for the project's server URL from RTCPClientManager. It then decides through
 * serverValidationRequired whether the server must be consulted at all. isValidUser answers
 * without prompting. revalidateUser prompts for credentials through a dialog, installs the new
 * logon on the project, and only then logs off the old one.
 */
package com.talnoro.ghTester.auth;

import com.talnoro.ghTester.gui.workspace.DialogLogonParameterFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.ghTester.project.core.ProjectLogonParameters;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.auth.AuthServiceClient;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import org.eclipse.core.runtime.OperationCanceledException;

public class AuthUtils {

	/**
	 * Returns true when validation is not required, and also when the server is up but
	 * domain-level security is off. A required check against an unreachable server returns false.
	 * With an empty password the && short-circuits, so validateToken is never called.
	 */
	public static boolean isValidUser(Project project) {
		boolean isValid = true;
		AuthServiceClient asc = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getNewAuthServiceClient();

		if (serverValidationRequired(project, asc)) {
			ProjectLogonParameters plp = project.getProjectLogon().getProjectLogonParameters();
			if (asc.isServerAvailable()) {
				if (asc.isDomainLevelSecurityEnabled()) {
					try {
						// An empty password, as left once the server rejected the client, is not valid.
						isValid = plp.getPassword().length > 0 && asc.validateToken(plp.getUsername(), new String(plp.getPassword()), project.getProjectDefinition()
								.getAccessToken());
					} catch (Exception e) {
						// validation could not be completed, so do not authorize
						isValid = false;
					}
				}
			} else {
				// server not available: treat the user as not valid
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 *
	 * Prompts for a new logon, replaces the project's logon and logs off the previous one
	 */
	public static boolean revalidateUser(Window window, Project project) {
		return revalidateUser(window, project, false);
	}
	
	/**
	 * forceServerValidation bypasses serverValidationRequired, so the dialog is shown even when
	 * the project is not permissioned by RTCP and the server has no domain security. Returns true
	 * only after a successful logon.
	 */
	public static boolean revalidateUser(Window window, Project project, boolean forceServerValidation) {
		boolean revalidated = false;
		
		DialogLogonParameterFactory dlpf = new DialogLogonParameterFactory(window, GHMessages.SwitchUserAction_pleaseProvide, true);
		AuthServiceClient asc = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getNewAuthServiceClient();

		if (forceServerValidation || serverValidationRequired(project, asc)) {
			try{
				// The previous parameters and token are captured before setProjectLogon replaces
				// them, because afterwards the project holds only the new ones.
				ProjectLogonParameters prevPLP = project.getProjectLogon().getProjectLogonParameters();
				String prevAccessToken = project.getProjectDefinition().getAccessToken();
				project.setProjectLogon(
							ProjectLogon.performManualRTCPLogon(null, project.getProjectDefinition().getPermissionsSettings(),dlpf, project.getProjectDefinition())
						);
				// Runs only when the new logon succeeded. If the logon throws, the project keeps
				// its old logon and nothing is logged off.
				ProjectLogon.performRTCPLogoff(project, prevPLP, prevAccessToken);
				revalidated = true;
			} catch (ProjectLogon.ProjectLogonUnavailableException e) {
				// An unreachable server is reported as information, and the method returns false.
				String msg = MessageFormat.format(GHMessages.ProjectLogon_serverNotAvailableWarning, project.getProjectDefinition().getGHServerURL());
				GeneralGUIUtils.showInfoWithTitle(msg, GHMessages.ProjectLogon_informationalTitle, window);
			} catch (ProjectLogon.ProjectLogonException e) {
				// logon failed
				revalidated = false;
			}  catch (OperationCanceledException e) {
				//Dialog cancelled
			} finally {
				// The dialog factory is disposed however the logon attempt ends, including when it
				// is cancelled.
				dlpf.dispose();
			}
		}

		return revalidated;
	}
	

	/**
	 * The message names the user from CurrentUser and the project's server URL.
	 */
	public static void reportUnauthorized(Window frame, Project project, String title) {
		String error = MessageFormat.format(GHMessages.Security_UnauthorizedToServer, CurrentUser.getInstance().getUserName(), project
				.getProjectDefinition().getGHServerURL());
		JOptionPane.showMessageDialog(frame, error, title, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Validation is required whenever the project is permissioned by RTCP, whatever the server
	 * state. Otherwise it is required only when the server is reachable and has domain-level
	 * security enabled.
	 */
	private static boolean serverValidationRequired(Project project, AuthServiceClient asc) {
		if(project.getProjectDefinition().getPermissionsSettings().isPermissionedByRTCP()) {
			return true;
		}else if(asc.isServerAvailable() && asc.isDomainLevelSecurityEnabled()){
			return true;
		}else {
			return false;
		}
	}

}
