/*
 * Turns a panel ID, which is a WizardPanels constant name, into a new export wizard panel and
 * names that panel's guide-accessible container so that guides can find its controls.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.export;

import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

class ExportEventsWizardPanelProvider implements WizardPanelProvider {

    @Override
    public WizardPanel createNewPanel(final String wizardPanelId) {
        // valueOf throws IllegalArgumentException for a string that names no constant, and
        // NullPointerException for null, before the switch is reached.
        ExportEventsWizard.WizardPanels wp = ExportEventsWizard.WizardPanels.valueOf(wizardPanelId);
        switch (wp) {
            case EXPORT_TYPE_PANEL:
                WizardPanel panel = new ExportEventsTypeWizardPanel();
                GuideAccessibles.setGuideAccessibleContainerName(panel, "exporttype");
                return panel;
            case RTCP_PANEL:
                panel = new ExportEventsToRTCPWizardPanel();
                GuideAccessibles.setGuideAccessibleContainerName(panel, "tortcp");
                return panel;
            case FILE_PANEL:
                panel = new ExportEventsToFileWizardPanel();
                GuideAccessibles.setGuideAccessibleContainerName(panel, "tofile");
                return panel;
        }
        // Reached for a constant that has no case, such as HAR_FILE_PANEL.
        throw new IllegalArgumentException("Unknown Export Wizard panel " + wizardPanelId);
    }

}
