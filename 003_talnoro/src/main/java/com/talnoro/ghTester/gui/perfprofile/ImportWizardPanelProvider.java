/*
 * Turns a panel id, the name of an ImportWizard.WizardPanels constant, into a new panel instance,
 * so every call builds a fresh panel.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

class ImportWizardPanelProvider implements WizardPanelProvider {
	
	@Override
	public WizardPanel createNewPanel(String wizardPanelId) {
		// valueOf throws IllegalArgumentException for an unknown id before the switch runs, so the
		// default branch is reached only by a constant with no case.
		ImportWizard.WizardPanels wp = ImportWizard.WizardPanels.valueOf(wizardPanelId);
		
		switch(wp) {
			case IMPORT_TYPE_PANEL : return new ImportTypeWizardPanel();
			case SPREADSHEET_PANEL : return new ImportFromSpreadsheetWizardPanel();
			case MAP_SPREADSHEET_COLUMNS_PANEL : return new MapSpreadsheetColumnsWizardPanel();
			case APM_CONNECTION_PANEL : return new ApmConnectionListWizardPanel();
			case APM_CONNECTION_SETTINGS_PANEL : return new ApmConnectionSettingsPanel();
			case MAP_APM_COLUMNS_PANEL : return new MapAPMColumnsWizardPanel();
			default : throw new IllegalArgumentException("Unknown Import Wizard panel "+wizardPanelId); //$NON-NLS-1$
		}
	}

}
