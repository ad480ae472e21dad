/*
 * Seeds the wizard context with the project and the target monitor model, registers the panel
 * provider, and starts on the select-file panel.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.importMonitors;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanelProvider;

public class ImportMonitorsWizard extends Wizard
{
    public static enum ImportMonitorsWizardPanels{
        SELECT_FILE_PANEL, MONITOR_IMPORT_SUMMARY_PANEL
    }

    public ImportMonitorsWizard(Project project, MonitorStateModel monitorStateModel)
    {
        WizardContext context = getWizardContext();
        context.setAttribute(ImportMonitorsWizardConstants.PROJECT_PROPERTY, project);
        context.setAttribute(ImportMonitorsWizardConstants.MONITORS_MODEL_PROPERTY, monitorStateModel);

        // The provider must be in the context before start, because the select-file panel's next()
        // looks it up there.
        WizardPanelProvider provider = new ImportMonitorsWizardPanelProvider();
        context.setWizardPanelProvider(provider);

        start(provider.createNewPanel(ImportMonitorsWizardPanels.SELECT_FILE_PANEL.name()));
    }


}
