/*
 * Turns a panel name into a new wizard panel. Each panel gets the context shared by the whole
 * wizard, except the lookup panel, which is built without it and reads it through
 * loadWizardContext and getWizardContext.
 */
package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

class EditTestDataWizardPanelProvider implements WizardPanelProvider {

    private final WizardContext context;

    public EditTestDataWizardPanelProvider(final WizardContext context) {
        this.context = context;
    }

    @Override
    public WizardPanel createNewPanel(final String wizardPanelID) {
        // valueOf throws IllegalArgumentException for a name outside WizardPanels, so the default
        // branch is only reached if a constant is added without a matching case.
        final EditTestDataWizard.WizardPanels wp = EditTestDataWizard.WizardPanels.valueOf(wizardPanelID);

        switch (wp) {

        case PURPOSE_PANEL:
            return new GetPurposeWizardPanel(this.context);

        case CREATE_DATA_SET:
            return new CreateDataSetWizardPanel(this.context);

        case SELECT_TAGS:
            return new SelectTagsWizardPanel(this.context);

        case NULL_TAGS:
            return new NullTagWizardPanel(this.context);

        case LOOKUP_ACTION_PANEL:
            return new EditLookupTestDataWizardPanel();

        default:
            throw new IllegalArgumentException("Unknown EditTestData wizard panel " + wizardPanelID);
        }
    }
}
