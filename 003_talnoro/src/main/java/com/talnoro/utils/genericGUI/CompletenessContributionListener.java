package com.talnoro.utils.genericGUI;

/**
 * Hears that a part of a {@link CompletenessDialog} may have become complete or incomplete.
 */
public interface CompletenessContributionListener {

	void contributionChanged(CompletenessContribution contribution);
}
