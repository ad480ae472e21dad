/*
 * Wizard for exporting a testing archive. The constructor puts the component tree into the wizard
 * context under COMPONENT_TREE, installs a panel provider, and starts on the resource selection
 * panel. The export location panel later reads the tree from that context attribute.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.export.testingArchive;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

class ExportTestingArchiveWizard extends Wizard {
    
    static final String COMPONENT_TREE = "component_tree"; //$NON-NLS-1$
    static final String FIRST_PANEL_NAME = "first_panel_name"; //$NON-NLS-1$
    
    ExportTestingArchiveWizard(ComponentTree tree) {
        super();
        // Checked early because the panels read this tree from the context and cannot work without
        // it.
        if(tree == null) {
            throw new IllegalArgumentException("tree cannot be null"); //$NON-NLS-1$
        }
        
        WizardContext wizardContext = getWizardContext();
        wizardContext.setWizardPanelProvider(new PanelProvider());
        wizardContext.setAttribute(COMPONENT_TREE, tree);
        
        // The first panel is created through the provider so that all panel creation goes through
        // the same id mapping.
        start(wizardContext.getWizardPanelProvider().createNewPanel(ResourceSelectionWizardPanel.NAME));
    }
    
    private static class PanelProvider implements WizardPanelProvider {        
        @Override
        public WizardPanel createNewPanel(String wizardPanelId) {
            // Maps the two known panel ids to fresh panel instances; any other id yields null.
            if(ResourceSelectionWizardPanel.NAME.equals(wizardPanelId)) {
                return new ResourceSelectionWizardPanel();
            } else if(ExportLocationWizardPanel.NAME.equals(wizardPanelId)) {
                return new ExportLocationWizardPanel();
            }
            return null;
        }
    }
    
}
