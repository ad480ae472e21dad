package com.talnoro.ghTester.gui.resourceviewer.testeditor;

/**
 * The possible events associated with a {@link TestEditor}.
 */
public enum TestEditorEvent {
	/**
	 * An event that is fired at the point when a test editor is about to be disposed (i.e. subviews have already been disposed of).
	 */
	DISPOSED,
	/**
	 * An event that is fired when the editor is about to apply its changes (useful to allow the subviews to be notified that changes are about to be applied).
	 */
	ABOUT_TO_APPLY_CHANGES;
}
