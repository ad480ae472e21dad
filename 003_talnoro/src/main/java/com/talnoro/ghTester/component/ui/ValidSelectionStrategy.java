package com.talnoro.ghTester.component.ui;

public interface ValidSelectionStrategy {

	/**
	 * Returns whether the given node may be chosen.
	 */
	boolean isValidSelection(IComponentNode parent);
}
