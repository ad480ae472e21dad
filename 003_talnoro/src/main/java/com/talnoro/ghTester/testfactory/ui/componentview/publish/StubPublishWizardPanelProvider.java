/*
 * Maps a panel name to a new instance of the matching stub publish wizard page; each call builds a
 * fresh panel.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

public class StubPublishWizardPanelProvider implements WizardPanelProvider {

    /**
     * The constant names serve as panel ids, which is why StubPublishWizard starts by passing
     * DESTINATION_PANEL.name(); renaming a constant changes the id that callers must use.
     */
    public static enum WizardPanels {
        DESTINATION_PANEL, TO_RTCP_PANEL, ENVIRONMENTS_PANEL, EXPOSING_PORTS_PANEL, THIRD_PARTY_LIBRARIES_PANEL, DOCKERFILE_TEMPLATE_PANEL, K8S_GENERATE_RESOURCES_PANEL, OUTPUT_DIR_PANEL
    }



    @Override
    public WizardPanel createNewPanel(String wizardPanelId) {
        WizardPanel wizardPanel;
        // valueOf throws IllegalArgumentException for a name outside WizardPanels.
        WizardPanels wp = WizardPanels.valueOf(wizardPanelId);
        switch (wp) {
        case DESTINATION_PANEL:
            wizardPanel = new DestinationPanel();
            break;
        case TO_RTCP_PANEL:
            wizardPanel = new PublishToRTCPPanel();
            break;
        case ENVIRONMENTS_PANEL:
            wizardPanel = new EnvironmentPanel();
            break;
        case EXPOSING_PORTS_PANEL:
            wizardPanel = new ExposingPortsPanel();
            break;
        case THIRD_PARTY_LIBRARIES_PANEL:
            wizardPanel = new ThirdPartyLibsPanel();
            break;
        case DOCKERFILE_TEMPLATE_PANEL:
            wizardPanel = new DockerfileTemplatePanel();
            break;
        case K8S_GENERATE_RESOURCES_PANEL:
            wizardPanel = new K8sResourceConfigPanel();
            break;
        case OUTPUT_DIR_PANEL:
            wizardPanel = new OutputDirectoryPanel();
            break;
        default:
            throw new IllegalArgumentException("Unknown Wizard panel " + wizardPanelId);
        }

        return wizardPanel;
    }
}
