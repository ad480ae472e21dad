package com.talnoro.wizard;

/** Creates a wizard's pages by their IDs; an unknown ID gives null. */
public interface WizardPanelProvider {

	WizardPanel createNewPanel(String wizardPanelId);
}
