/*
 * Sets up the export-monitors wizard: the constructor stores the project, monitor state model and
 * selected monitor IDs in the wizard context under this package's key constants, installs a panel
 * provider, then starts on the file-selection panel.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.exportMonitors;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanelProvider;

import java.util.Collection;

/**
 * Defines the list of wizard panels associated with the action 'export monitors.'
 *
 */
public class ExportMonitorsWizard extends Wizard {
	
	public enum ExportMonitorsWizardPanels {
		SELECT_FILE_PANEL
	}
	
	public ExportMonitorsWizard(Project project, MonitorStateModel monitorStateModel, Collection<String> selectedMonitorIDs) {
		// All three inputs are stored before start is called, so they are already in the context
		// when the first panel appears.
		WizardContext context = this.getWizardContext();
		context.setAttribute(ExportMonitorsWizardConstants.PROJECT_PROPERTY, project);
		context.setAttribute(ExportMonitorsWizardConstants.MONITORS_MODEL_PROPERTY, monitorStateModel);
		context.setAttribute(ExportMonitorsWizardConstants.SELECTED_MONITOR_IDS_PROPERTY, selectedMonitorIDs);
		
		WizardPanelProvider provider = new ExportMonitorsWizardPanelProvider();
		this.getWizardContext().setWizardPanelProvider(provider);
		
		// The first panel is requested from the provider by the enum constant's name string.
		this.start(provider.createNewPanel(ExportMonitorsWizardPanels.SELECT_FILE_PANEL.name()));
	}

}
