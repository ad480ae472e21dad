package com.talnoro.utils.genericGUI;

/**
 * A part of a {@link CompletenessDialog} that must be complete before the dialog can be.
 */
public interface CompletenessContribution {

	boolean canComplete();

	/**
	 * @return why the dialog may not complete after all, shown to the user; null for no veto.
	 */
	String vetoComplete();

	void addCompleteableListener(CompletenessContributionListener l);

	void removeCompleteableListener(CompletenessContributionListener l);

	void dispose();

	/**
	 * Gives the keyboard focus to this part; the dialog calls it for its first part when shown.
	 */
	default void focusContribution() {
	}
}
