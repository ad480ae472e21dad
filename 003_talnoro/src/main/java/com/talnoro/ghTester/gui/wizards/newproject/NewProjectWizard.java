/*
 * Runs the new-project wizard and turns what its panels gather in the shared WizardContext into a
 * project on disk. The constructor puts default permissions settings, domain, owner and comments
 * into the context, then opens the project details panel. The inner provider builds each later
 * panel by ID. On finish, createNewProject reads the named attributes, fills in defaults and
 * passes them to NewProjectUtils. Any failure is shown in an error dialog and the method returns
 * null.
 */
package com.talnoro.ghTester.gui.wizards.newproject;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.auth.CachedCredentials;
import com.talnoro.ghTester.changemanagement.CMModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.PermissionsSettings;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.licence.Product;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.utils.password.PasswordHasher;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

import java.awt.Component;

import javax.swing.JOptionPane;

public class NewProjectWizard extends Wizard {
	public final static String PROJECT_CONNECTION_PROFILE = "PROJECT_CONNECTION_PROFILE";
	/**
	 * Names the template zip, EmptyLayout.zip under the project-templates config folder, that
	 * NewProjectUtils unpacks into the new project directory.
	 */
	public final static String PROJECT_LAYOUT = "EmptyLayout";
	public final static String PROJECT_PANEL = "PROJECT_PANEL";
	public final static String SERVER_SETTINGS_PANEL = "DB_PANEL";
	public final static String PERMISSIONS_SETTINGS_PANEL = "PERMISSIONS_SETTINGS_PANEL";
	public final static String CHANGE_MANAGEMENT_PANEL = "CHANGE_MANAGEMENT_PANEL";

	public NewProjectWizard() {
		WizardContext wizardContext = getWizardContext();
		wizardContext.setWizardPanelProvider(new PanelProvider());

		// Runs before the first panel opens, so the context already holds permissions settings
		// before the permissions page stores its own.
		setupPermissionsSettings();
		
		wizardContext.setAttribute("DOMAIN",GHMessages.NewProjectWizard_newProjectDefaultDomain);
		wizardContext.setAttribute("OWNER","");
		wizardContext.setAttribute("COMMENTS","");
		
		start(wizardContext.getWizardPanelProvider().createNewPanel(PROJECT_PANEL));
	}

	@Override
	public void updateButtons() {
		if (!Product.getProduct().startedFromContainer()) {
			super.updateButtons();
		}
		else {
			WizardPanel currentPanel = getCurrentPanel();
			
			getCancelButton().setVisible(false);
			getBackButton().setVisible(false);

			getFinishButton().setEnabled(true);
			getFinishButton().setText(OK_TEXT);
			
			getNextButton().setEnabled(currentPanel.canCancel());
			getNextButton().setText(CANCEL_TEXT);
		}
	}
	
	public ConnectionProfile getConnectionProfile() {
		return (ConnectionProfile) getWizardContext().getAttribute(PROJECT_CONNECTION_PROFILE);
	}
	
	public static ConnectionProfile createNewProject(Component parent, WizardContext wizardContext) {
		String name = (String) wizardContext.getAttribute("NAME");
		name = name.trim(); // remove leading/trailing whitespace from project name
		
		String domain = (String) wizardContext.getAttribute("DOMAIN");
		String owner = (String) wizardContext.getAttribute("OWNER");
		String comments = (String) wizardContext.getAttribute("COMMENTS");

		String path = (String) wizardContext.getAttribute("PATH");
		path = path.trim(); // remove leading/trailing whitespace from directory path
		
		ServerSettings serverSettings = null;
		serverSettings = (ServerSettings) wizardContext.getAttribute("PROJECT_SERVER_SETTINGS");
		// With no server settings in the context, for example when the server panel was never
		// built, the user's saved defaults are used.
		if (serverSettings == null) {
			serverSettings = ServerSettings.loadUserDefaults();
		}

		PermissionsSettings permissionsSettings = (PermissionsSettings) wizardContext.getAttribute("PROJECT_PERMISSIONS_SETTINGS");
		CachedCredentials cc = (CachedCredentials) wizardContext.getAttribute("CACHED_CREDENTIALS");
		// A non-empty access token replaces the chosen permissions factory with the rtcp none
		// factory. A null or empty token leaves the settings as chosen.
		if (cc != null && (cc.getAccessToken() != null && cc.getAccessToken().length() > 0)) {
			permissionsSettings.setLdapPermissionsFactoryId("rtcp.permissions.factory.none");
		}
		
		try {
			return NewProjectUtils.createNewProject(path, name, domain, owner, comments, serverSettings, permissionsSettings, cc,
					(CMModel) wizardContext.getAttribute("CHANGE_MANAGEMENT_MODEL"));
		} 
		catch (UserDisplayedExecption e) {
			showDialog(parent, e.getMessage());
			return null;
		} 
		catch (Exception e) {
			showDialog(parent, e.toString());
			return null;
		}
	}


	static void showDialog(Component parent, String message) {
		String title = GHMessages.NewProjectWizard_errCreatingProject;
    	JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	private class PanelProvider implements WizardPanelProvider{
		@Override
		public WizardPanel createNewPanel(String wizardPanelID) {
			if(PROJECT_PANEL.equals(wizardPanelID)) {
				return new ProjectDetailsWizardPanel();
			}
			else if(SERVER_SETTINGS_PANEL.equals(wizardPanelID) && !Product.getProduct().startedFromContainer()) {
				// the server settings panel is not shown when started from a container
				return new ServerSettingsWizardPanel();
			}
			else if(PERMISSIONS_SETTINGS_PANEL.equals(wizardPanelID)) {
				return new PermissionsSettingsWizardPanel();
			}
			else if(CHANGE_MANAGEMENT_PANEL.equals(wizardPanelID)) {
				return new ChangeManagementWizardPanel();
			}
			// Unknown IDs yield null, and so does the server settings ID when the wizard was
			// started from a container.
			return null;
		}
	}

	static PermissionsSettings getDefaultPermissionsSettings() {
		SimpleXMLConfig config = Projects.getDefaultPermissionsSettings();
		PermissionsSettings settings = new PermissionsSettings();
		// Stored defaults win. Without them the fallback is no LDAP factory, port 389, auto login
		// on, the default host and the hash of an empty password.
		if (config != null) {
			settings.restoreState(config);
		} else {
			settings.setLdapPermissionsFactoryId("ldap.permissions.factory.none");
			settings.setPort("389");
			settings.setAttemptAutoLogin(true);
			settings.setHost(PermissionsSettings.DEFAULT_HOST);
			settings.setPasswordHash(PasswordHasher.getHash(new char[0]));
		}
		return settings;
	}
	
	private void setupPermissionsSettings() {
		PermissionsSettings settings = getDefaultPermissionsSettings();
		// Forces the factory to none even when the stored defaults name another one.
		settings.setLdapPermissionsFactoryId("ldap.permissions.factory.none");
		getWizardContext().setAttribute("PROJECT_PERMISSIONS_SETTINGS", settings);
	}

}
