/*
 * Last page of the new-project wizard. It embeds a change-management preferences view that edits a
 * model loaded from the stored default settings. On finish, the edits are applied to that model
 * and it is placed in the wizard context. The project is then created through
 * NewProjectWizard.createNewProject, the returned connection profile is stored in the context, and
 * the model is saved back as the new default.
 */
package com.talnoro.ghTester.gui.wizards.newproject;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.changemanagement.CMModel;
import com.talnoro.ghTester.changemanagement.CMPreferencesPresenter;
import com.talnoro.ghTester.changemanagement.swing.CMPreferencesView;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;

import org.eclipse.core.runtime.IProgressMonitor;

public class ChangeManagementWizardPanel extends WizardPanel {

    /**
     * The presenter edits defaultCMModel in place. That same instance is later put into the wizard
     * context and serialised by saveDefaults.
     */
    private CMPreferencesPresenter presenter;
    private CMModel defaultCMModel;

    public ChangeManagementWizardPanel() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        defaultCMModel = CMModel.load(Projects.getDefaultChangeManagementProviderSettings());
        presenter = new CMPreferencesPresenter(defaultCMModel);

        final CMPreferencesView view = new CMPreferencesView(presenter);
        add(view, BorderLayout.CENTER);
    }

    /**
     * hasNext returning false and next returning null make this the final page, so finishing is
     * the only way forward.
     */
    public boolean hasNext() {
        return false;
    }

    @Override
    public void initialiseFromWizardContext(final WizardContext context) {
    }

    public void loadWizardContext(final WizardContext context) {
    }

    @Override
    public WizardPanel next() {
        return null;
    }

    @Override
    public boolean validateNext(final List<String> list) {
        return true;
    }

    @Override
    public boolean validateFinish(final List<String> list) {
        return validateNext(list);
    }

    public boolean canFinish() {
        return true;
    }

    public boolean requiresFinishProcessing() {
        return true;
    }

    /**
     * applyChanges runs first, so the model holds the user's edits before it enters the context
     * and before project creation. Defaults are saved whether or not a profile came back. The
     * result is true only when a connection profile was returned.
     */
    @Override
    public boolean processFinish(final IProgressMonitor monitor) {

        presenter.applyChanges();
        getWizardContext().setAttribute("CHANGE_MANAGEMENT_MODEL", defaultCMModel);
        // Progress is shown as indeterminate.
        monitor.beginTask(null, IProgressMonitor.UNKNOWN);

        final ConnectionProfile connectionProfile = NewProjectWizard.createNewProject(this, getWizardContext());
        getWizardContext().setAttribute("PROJECT_CONNECTION_PROFILE", connectionProfile);

        saveDefaults();

        if (connectionProfile != null) {
            return true;
        }

        return false;
    }

    /**
     * Serialises the model as a child of a fresh SimpleXMLConfig and stores that config as the
     * default change-management settings. The constructor of the next page created will load these
     * settings.
     */
    private void saveDefaults() {
        SimpleXMLConfig config = new SimpleXMLConfig();
        Config changeManagementConfig = defaultCMModel.save(config);
        config.addChild(changeManagementConfig);
        Projects.setDefaultChangeManagement(config);
    }
}
