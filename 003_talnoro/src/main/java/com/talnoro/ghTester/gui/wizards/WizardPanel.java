package com.talnoro.ghTester.gui.wizards;

import com.talnoro.wizard.WizardContext;

import java.util.List;

import javax.swing.JPanel;

/**
 * One page of a {@link Wizard} (the older wizard of the support pages). A page is chained to the
 * page after it, and may name an alternate page for another path; the wizard hands it the shared
 * context before it is shown.
 */
public abstract class WizardPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private WizardContext m_wizardContext;
	private WizardPanel m_nextWizard;
	private WizardPanel m_alternateWizard;

	public WizardContext getWizardContext() {
		return m_wizardContext;
	}

	protected void setWizardContext(WizardContext wizardContext) {
		m_wizardContext = wizardContext;
	}

	public WizardPanel getNextWizard() {
		return m_nextWizard;
	}

	public void setNextWizard(WizardPanel nextWizard) {
		m_nextWizard = nextWizard;
	}

	public WizardPanel getAlternateWizard() {
		return m_alternateWizard;
	}

	/** Called each time the page is shown. */
	public abstract void display();

	public abstract boolean hasNext();

	/** @param list receives the messages that stop the move to the next page */
	public abstract boolean validateNext(List list);

	/** @return the page to show next */
	public abstract WizardPanel next();

	public abstract boolean canFinish();

	/** @param list receives the messages that stop the wizard finishing */
	public abstract boolean validateFinish(List list);

	public abstract void finish();
}
