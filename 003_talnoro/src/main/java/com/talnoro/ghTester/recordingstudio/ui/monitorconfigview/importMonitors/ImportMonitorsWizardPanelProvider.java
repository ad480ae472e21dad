/*
 * Turns a panel ID, the name of an ImportMonitorsWizardPanels constant, into a new panel instance
 * on each call.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.importMonitors;

import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

public class ImportMonitorsWizardPanelProvider implements WizardPanelProvider
{

    @Override
    public WizardPanel createNewPanel(String wizardPanelId) {

        // valueOf throws IllegalArgumentException for any string that is not a constant name; the
        // throw below covers a constant with no case.
        ImportMonitorsWizard.ImportMonitorsWizardPanels wp = ImportMonitorsWizard.ImportMonitorsWizardPanels.valueOf(wizardPanelId);

        switch (wp) {
        case SELECT_FILE_PANEL:
            return new ImportMonitorsSelectFileLocationWizardPanel();
        case MONITOR_IMPORT_SUMMARY_PANEL:
            return new ImportMonitorsImportSummaryWizardPanel();
        default:
        }

        throw new IllegalArgumentException("Unknown Export Wizard panel " + wizardPanelId);
    }

}
