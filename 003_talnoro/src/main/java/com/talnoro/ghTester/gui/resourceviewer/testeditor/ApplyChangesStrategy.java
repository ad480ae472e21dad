package com.talnoro.ghTester.gui.resourceviewer.testeditor;

/**
 * Two entry points for applying edits, one for explicit user requests and one for the auto
 * applier. Both report whether the apply went through.
 */
public interface ApplyChangesStrategy {
	/**
	 * Apply changes to subject for when explicitly told to by a user (an order to apply etc). Should also be invoked via the auto applier.
	 * @return true if apply succeeded or false has user has cancelled the apply or controller is disabled
	 */
	boolean onApplyNonAuto();

	/**
	 * Apply changes on auto applier as long as state is not disabled in the strategy is supported.
	 * @return true if apply succeeded or auto applier cancelled or false has user has cancelled the apply or controller is disabled
	 */
	boolean onApplyAuto();
}
