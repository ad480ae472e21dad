/*
 * Maps a wizard panel id string to a new panel instance and tags each one with the container name
 * that interactive guides use to find it. Ids are the constant names of
 * ImportEventsWizard.WizardPanels.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.importing;

import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

/**
 * A provider for import recording studio events wizard panels.
 */
class ImportEventsWizardPanelProvider implements WizardPanelProvider {


	@Override
	public WizardPanel createNewPanel(String wizardPanelId_) {
		// valueOf throws IllegalArgumentException for a name that is not a constant, before the
		// switch runs.
		final ImportEventsWizard.WizardPanels wp = ImportEventsWizard.WizardPanels.valueOf(wizardPanelId_);
		switch(wp) {
			// Each call builds a fresh panel, so state such as haveRemovedExisting does not carry
			// over from panels created earlier.
			case IMPORT_TYPE_PANEL:
				WizardPanel panel = new ImportEventsTypeWizardPanel();
				GuideAccessibles.setGuideAccessibleContainerName(panel, "importtype");
				return panel;
			case RTCP_PANEL:
				panel = new ImportEventsFromRTCPWizardPanel();
				GuideAccessibles.setGuideAccessibleContainerName(panel, "fromrtcp");
				return panel;
			case RTCP_RESULTS_PANEL: 
				panel = new ImportEventsRTCPResultsWizardPanel();
				GuideAccessibles.setGuideAccessibleContainerName(panel, "results");
				return panel;
			case FILE_PANEL:
				panel = new ImportEventsFromFileWizardPanel();
				GuideAccessibles.setGuideAccessibleContainerName(panel, "fromfile");
				return panel;
			case HAR_FILE_PANEL:
				panel = new ImportEventsFromHARFileWizardPanel();
				GuideAccessibles.setGuideAccessibleContainerName(panel, "fromharfile");
				return panel;
			// Reached only by a constant without a case; all five current constants are handled.
			default:
				throw new IllegalArgumentException("Unknown Import Wizard panel " + wizardPanelId_);
		}
	}
}
