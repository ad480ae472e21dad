/*
 * Callbacks that receive the wizard when it finishes, is cancelled or changes its current panel.
 */
package com.talnoro.ghTester.gui.wizards;

@Deprecated
public interface WizardListener {
	public void wizardFinished( Wizard wizard );
	public void wizardCancelled( Wizard wizard );
	public void wizardPanelChanged( Wizard wizard ); 
}
