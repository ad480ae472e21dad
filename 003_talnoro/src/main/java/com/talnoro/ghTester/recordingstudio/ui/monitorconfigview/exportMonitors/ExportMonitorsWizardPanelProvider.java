/*
 * Creates the export wizard's panels from their IDs: the ID must name an
 * ExportMonitorsWizardPanels constant, and only SELECT_FILE_PANEL gives a panel, a new
 * ExportMonitorsToFileWizardPanel on each call.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.exportMonitors;

import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

public class ExportMonitorsWizardPanelProvider implements WizardPanelProvider {

	@Override
	public WizardPanel createNewPanel(String wizardPanelId) {
		// valueOf throws IllegalArgumentException for an ID that is not a constant name before the
		// switch runs. The default case covers any other constant.
		ExportMonitorsWizard.ExportMonitorsWizardPanels wp = ExportMonitorsWizard.ExportMonitorsWizardPanels.valueOf(wizardPanelId);
		switch (wp) {
		case SELECT_FILE_PANEL:
			return new ExportMonitorsToFileWizardPanel();
		default:
			throw new IllegalArgumentException("Unknown Export Wizard panel " + wizardPanelId);
		}

	}

}
