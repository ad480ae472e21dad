package com.talnoro.wizard;

/** The last page of a wizard, which sums up what Finish will do: no next page, and it can finish. */
public abstract class SummaryWizardPanel extends WizardPanel {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public boolean canFinish() {
		return true;
	}
}
