package com.talnoro.ghTester.gui.workspace.actions.external.maven;

import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizard;
import com.talnoro.ghTester.gui.workspace.actions.external.ResourceSelectionWizardPanel;
import com.talnoro.wizard.WizardPanel;

/**
 * The resource selection panel like that of the ResourceSelectionWizardPanel,
 * but when only stub resources are selected it sets the stubs-only template
 * and goes straight to the summary panel.
 */
public class MavenResourceSelectionWizardPanel extends ResourceSelectionWizardPanel {

    @Override
    public WizardPanel next() {
        // super.next() always runs first, even when its result is discarded below, so its side
        // effects always happen.
        final WizardPanel wp = super.next();
        
         //if selected stubs only, use the stubs-only template and bypass the maven wizard panel
        if (MavenWizardPanel.areStubsOnlySelected(wizardContext)) {
            // The template is stored here because skipping MavenWizardPanel also skips the place
            // that would otherwise set it.
            wizardContext.setAttribute(MavenConstants.POM_TEMPLATE_PROPERTY, MavenPomTemplates.STUBS_ONLY_POM);
            return wizardContext.getWizardPanelProvider().createNewPanel(ExternalToolConfigWizard.WizardPanels.SUMMARY_PANEL.name());
        } 
        
        return wp;
    }
    
}
