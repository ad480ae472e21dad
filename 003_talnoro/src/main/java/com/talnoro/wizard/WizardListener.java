package com.talnoro.wizard;

/** Told when a wizard finishes or is cancelled. */
public interface WizardListener {

	void wizardFinished(Wizard wizard);

	void wizardCancelled(Wizard wizard);
}
