/*
 * Runs a wizard that masks one message field node. The constructor installs a PanelProvider that
 * holds the node, project and event viewer panel, then starts at the "technique_selection" panel.
 * The provider builds a new panel for each id it is asked for: technique selection, technique
 * config (given node, project and viewer) or the final panel (given node and viewer).
 */
package com.talnoro.schema.dataMasking.gui.wizard;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

class DataMaskWizard extends Wizard {

    /**
     * Construct
     */
    DataMaskWizard(MessageFieldNode node, final Project project, EventViewerPanel eventViewerPanel) {
        super();

        final WizardContext wizardContext = getWizardContext();
        // Must be set before start, because the start panel is created through this provider.
        wizardContext.setWizardPanelProvider(new PanelProvider(node, project, eventViewerPanel));

        start(wizardContext.getWizardPanelProvider().createNewPanel("technique_selection"));
    }

    /**
     * The panel provider for all panels within the data masking wizard
     */
    private static class PanelProvider implements WizardPanelProvider {

        private final MessageFieldNode m_node;
        private final Project m_project;
        private final EventViewerPanel m_eventViewerPanel;

        /**
         * Constructor
         */
        private PanelProvider(MessageFieldNode node, Project project, EventViewerPanel eventViewerPanel) {
            m_node = node;
            m_project = project;
            m_eventViewerPanel = eventViewerPanel;
        }

        @Override
        public WizardPanel createNewPanel(String wizardPanelId) {
            // This literal must equal the id passed to start in the constructor, or the first
            // panel is never built.
            if ("technique_selection".equals(wizardPanelId)) {
                return new TechniqueSelectionWizardPanel();

            } else if (TechniqueConfigWizardPanel.NAME.equals(wizardPanelId)) {
                return new TechniqueConfigWizardPanel(m_node, m_project, m_eventViewerPanel);

            } else if (FinalWizardPanel.NAME.equals(wizardPanelId)) {
                return new FinalWizardPanel(m_node, m_eventViewerPanel);
            }

            // Any id other than the three above yields null.
            return null;
        }
    }
}
