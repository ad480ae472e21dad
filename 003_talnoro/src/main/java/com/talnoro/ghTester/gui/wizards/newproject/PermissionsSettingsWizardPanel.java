/*
 * Wraps a PermissionsSettingsPanel as a wizard page that starts from the stored default
 * permissions settings and adjusts them for a cached access token. On Next or Finish it checks the
 * password, stores the settings in the shared context and saves them as the new defaults without
 * the password. Next leads to the change management panel.
 */
package com.talnoro.ghTester.gui.wizards.newproject;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.auth.CachedCredentials;
import com.talnoro.ghTester.gui.project.PermissionsSettingsPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.PermissionsSettings;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.utils.password.PasswordHasher;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wizard page before the change management page. It edits the permissions settings, and Finish creates the project.
 */
public class PermissionsSettingsWizardPanel extends WizardPanel {

    private final PermissionsSettingsPanel m_permissionsSettingsPanel;

    public PermissionsSettingsWizardPanel() {
        setLayout(new BorderLayout());
        m_permissionsSettingsPanel = new PermissionsSettingsPanel(null);
        m_permissionsSettingsPanel.setValue(NewProjectWizard.getDefaultPermissionsSettings());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(m_permissionsSettingsPanel, BorderLayout.CENTER);
    }

    public boolean hasNext() {
        return true;
    }

    public void initialiseFromWizardContext(WizardContext context) {
        CachedCredentials cc = (CachedCredentials) getWizardContext().getAttribute("CACHED_CREDENTIALS");
        // Makes the same token check as NewProjectWizard.createNewProject, so the panel shows the
        // rtcp none factory the project will end up with.
        if (cc != null && (cc.getAccessToken() != null && cc.getAccessToken().length() > 0)) {
        	PermissionsSettings settings = m_permissionsSettingsPanel.getValue();
        	settings.setLdapPermissionsFactoryId("rtcp.permissions.factory.none");
        	m_permissionsSettingsPanel.setValue(settings);
        }
    }


    public void loadWizardContext(WizardContext context) {}

    @Override
    public WizardPanel next() {
        return getWizardContext().getWizardPanelProvider().createNewPanel(NewProjectWizard.CHANGE_MANAGEMENT_PANEL);
    }

    @Override
    public boolean validateNext(List<String> list) {
    	// Dropping the credentials here, even when validation then fails, stops createNewProject
    	// from overriding the factory. It also stops the credentials being passed into the
    	// connection profile.
    	if (!m_permissionsSettingsPanel.getValue().isPermissionedByRTCP()) {
    		getWizardContext().setAttribute("CACHED_CREDENTIALS", null);	
    	}
        if (!m_permissionsSettingsPanel.isPasswordHashValid()){
            list.add(GHMessages.PermissionsSettingsWizardPanel_specifiedPassword);
            return false;
        }
        // Only reached when the password hash is valid. These settings also become the defaults
        // that getDefaultPermissionsSettings returns the next time the wizard runs.
        getWizardContext().setAttribute("PROJECT_PERMISSIONS_SETTINGS", m_permissionsSettingsPanel.getValue());
        saveDefaults(m_permissionsSettingsPanel.getValue());
        return true;
    }

    @Override
    public boolean validateFinish(List<String> list) {
        // Finish runs the same checks and stores the same settings, so finishing from this page
        // leaves the context as Next would.
        return validateNext(list);
    }

    public boolean canFinish() {
        return true;
    }

    public boolean requiresFinishProcessing() {
        return true;
    }

    @Override
    public boolean processFinish(IProgressMonitor monitor) {
        monitor.beginTask(null, IProgressMonitor.UNKNOWN);
        // Returns null after showing an error dialog if creation failed. The null is stored as
        // well, so getConnectionProfile then reports no project.
        ConnectionProfile connectionProfile = NewProjectWizard.createNewProject(this, getWizardContext());

        getWizardContext().setAttribute(NewProjectWizard.PROJECT_CONNECTION_PROFILE, connectionProfile);

        if(connectionProfile != null) {
            return true;
        }
        return false;
    }

    private void saveDefaults(PermissionsSettings settings) {
        // Never save the password.
        settings.setPasswordHash(PasswordHasher.getHash(new char[0]));

        SimpleXMLConfig config = new SimpleXMLConfig();
        settings.saveToConfig(config);
        Projects.setDefaultPermissionsSettings(config);
    }

}
