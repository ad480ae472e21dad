package com.talnoro.wizard;

/** What a page asks when its state changes: the wizard's buttons are enabled again from it. */
public interface WizardButtonMeditator {

	void updateButtons();
}
