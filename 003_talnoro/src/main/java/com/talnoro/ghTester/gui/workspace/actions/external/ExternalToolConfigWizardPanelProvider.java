/*
 * Builds the wizard's panels from their ids and supplies the banner style they share.
 * createNewPanel maps a WizardPanels name to a fresh panel and tags it with a guide-accessible
 * container name. newBannerBuilder gives each panel an HTML-capable banner with the external tool
 * icon.
 */
package com.talnoro.ghTester.gui.workspace.actions.external;

import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

public class ExternalToolConfigWizardPanelProvider implements WizardPanelProvider {

    @Override
    public WizardPanel createNewPanel(String wizardPanelId) {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a WizardPanels
        // constant, and NullPointerException for null, so a bad id fails here before the switch.
        // The throw below is reached only for a constant with no case.
        final ExternalToolConfigWizard.WizardPanels wp = Enum.valueOf(ExternalToolConfigWizard.WizardPanels.class, wizardPanelId);
        switch (wp) {
        case TOOL_TYPE_PANEL:
        	WizardPanel toolTypePanel = new ToolTypeAndEnvironmentWizardPanel();
            GuideAccessibles.setGuideAccessibleContainerName(toolTypePanel, "tooltype");
            return toolTypePanel;
        case SELECTION_PANEL:
        	WizardPanel selectionPanel = new ResourceSelectionWizardPanel();
            GuideAccessibles.setGuideAccessibleContainerName(selectionPanel, "selection");
            return selectionPanel;
        case SUMMARY_PANEL:
        	WizardPanel summaryPanel = new SummaryWizardPanel();
            GuideAccessibles.setGuideAccessibleContainerName(summaryPanel, "final");
            return summaryPanel;
        }
        throw new IllegalArgumentException("Unknown Export Wizard panel " + wizardPanelId);
    }
    
    public static BannerPanel.BannerBuilder newBannerBuilder() {
        // Returns a new builder on each call, so each panel sets its own title and text without
        // affecting others.
        return new BannerPanel.BannerBuilder().supportHTML().icon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/external_tool_48.png"));

    }
}
