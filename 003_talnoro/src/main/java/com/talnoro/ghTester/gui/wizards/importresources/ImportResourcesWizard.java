package com.talnoro.ghTester.gui.wizards.importresources;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.wizard.Wizard;

/**
 * A wizard which allows the user to pick a project export
 * and import the resources from that export.
 */
public class ImportResourcesWizard extends Wizard {
    /**
     * Create the wizard.
     *
     * @param project the project
     * @param window the workbench window
     */
    public ImportResourcesWizard(Project project, IWorkbenchWindow window) {
        // The project and window are stored in the wizard context before the first panel starts,
        // so that panel can read them.
        ImportContextUtils.setProject(getWizardContext(), project);
        ImportContextUtils.setWindow(getWizardContext(), window);
        start(new ExportSelectionPanel());
    }

    @Override
    public void dispose() {
        super.dispose();
        // The context is disposed after the wizard itself.
        getWizardContext().dispose();
    }
}
