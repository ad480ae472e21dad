package com.talnoro.ghTester.gui.resourceselection;

/**
 * Receives the value of the clicked button; programmatic selection does not call it.
 */
public interface ResourceSelectionOptionPanelListener {
	/**
	 * Fired whenever the option selection changes.
	 * @param resourceSelectionOption the new resource selection option type.
	 */
	void selectionChanged(int resourceSelectionOption);
}
