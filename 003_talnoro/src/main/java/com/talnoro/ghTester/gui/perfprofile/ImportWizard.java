/*
 * Sets up the import wizard: the constructor puts the project, parent window frame and phase table
 * model into the shared wizard context under string keys, registers the panel provider, then
 * starts on the spreadsheet page. Panels read these attributes by the same keys, so the context
 * must be filled before start.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;

import java.awt.Component;

public class ImportWizard extends Wizard {

    /** The pages of the wizard, by the id that ImportWizardPanelProvider creates them from. */
    enum WizardPanels {
        IMPORT_TYPE_PANEL, SPREADSHEET_PANEL, MAP_SPREADSHEET_COLUMNS_PANEL, APM_CONNECTION_PANEL, APM_CONNECTION_SETTINGS_PANEL, MAP_APM_COLUMNS_PANEL
    }

    public ImportWizard(Project project, Component workbenchWindowFrame, PhaseTableModel phaseTableModel) {

        initialiseContext(project, workbenchWindowFrame, phaseTableModel);

        // start it off!
        start(new ImportFromSpreadsheetWizardPanel());
    }

    @Override
    protected void dispose() {
        super.dispose();

        // The shared context is released after the base wizard's own disposal.
        getWizardContext().dispose();
    }

    private void initialiseContext(Project project, Component workbenchWindowFrame, PhaseTableModel phaseTableModel) {

        WizardContext context = getWizardContext();
        context.setWizardPanelProvider(new ImportWizardPanelProvider());
        context.setAttribute("project", project); //$NON-NLS-1$
        context.setAttribute("workbench.window.frame", workbenchWindowFrame); //$NON-NLS-1$

        context.setAttribute("phase.table.model", phaseTableModel); //$NON-NLS-1$
    }
}
