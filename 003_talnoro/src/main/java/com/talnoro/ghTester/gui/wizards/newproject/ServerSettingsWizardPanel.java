/*
 * Wizard page that shows the server settings component, seeded from the saved user defaults, and
 * passes its values on through the wizard context. validateNext stores the settings, the cached
 * credentials and the domain in the context, and saves the settings as the new user defaults. next
 * and processFinish call showDialog(true) on the component, and back calls showDialog(false).
 * Finishing from this page creates the project the same way the details page does.
 */
package com.talnoro.ghTester.gui.wizards.newproject;

import com.talnoro.ghTester.gui.project.ServerSettingsComponent;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ServerSettingsWizardPanel extends WizardPanel {

	/**
	 * Built once per page from the settings returned by loadUserDefaults.
	 */
	private final ServerSettingsComponent	m_serverSettingsComponent	= new ServerSettingsComponent(
		ServerSettings.loadUserDefaults(), true);

	public ServerSettingsWizardPanel() {
		X_buildPanel();
	}

	private void X_buildPanel() {
		setLayout(new BorderLayout());

		add(m_serverSettingsComponent, BorderLayout.CENTER);
	}

	@Override
	public void back() {
		m_serverSettingsComponent.showDialog(false);
	}

	@Override
	public boolean hasNext() {
		return true;
	}

	@Override
	public void initialiseFromWizardContext(WizardContext context) {
	}

	@Override
	public void loadWizardContext(WizardContext context) {
		String domain = (String)context.getAttribute(ProjectDetails.DOMAIN);
		// The domain may be null if no earlier step stored one; it is passed to the component
		// unchanged.
		m_serverSettingsComponent.setGhServerDomain(domain);
	}

	@Override
	public WizardPanel next() {
		// All the hard work is done in validateNext
		m_serverSettingsComponent.showDialog(true);
		return getWizardContext().getWizardPanelProvider().createNewPanel("PERMISSIONS_SETTINGS_PANEL"); //$NON-NLS-1$
	}

	@Override
	public boolean validateNext(List<String> list) {
		// create the settings
		ServerSettings serverSettings = m_serverSettingsComponent.getServerSettings();
		getWizardContext().setAttribute(ProjectDetails.PROJECT_SERVER_SETTINGS, serverSettings);
		// Saved on every validation, including when the wizard finishes from this page.
		ServerSettings.saveUserDefaults(serverSettings);

		WizardContext context = getWizardContext();
		context.setAttribute(ProjectDetails.CACHED_CREDENTIALS, m_serverSettingsComponent.getCachedCredentials());
		context.setAttribute(ProjectDetails.DOMAIN, m_serverSettingsComponent.getGhServerDomain());

		return true;
	}

	@Override
	public boolean validateFinish(List<String> list) {
		return validateNext(list);
	}

	@Override
	public boolean canFinish() {
		return true;
	}

	@Override
	public boolean requiresFinishProcessing() {
		return true;
	}

	@Override
	public boolean processFinish(IProgressMonitor monitor) {
		// Called before the project is created, matching what next does.
		m_serverSettingsComponent.showDialog(true);
		monitor.beginTask( null, IProgressMonitor.UNKNOWN );
		ConnectionProfile createNewProject = NewProjectWizard.createNewProject(this, getWizardContext());
		// Stored even when null; the finish succeeds only for a non-null profile.
		getWizardContext().setAttribute("PROJECT_CONNECTION_PROFILE", createNewProject); //$NON-NLS-1$
		if( createNewProject != null ) {
			return true;
		} else {
			return false;
		}
	}
}
