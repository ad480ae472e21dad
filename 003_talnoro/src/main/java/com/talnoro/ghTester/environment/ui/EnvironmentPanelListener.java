package com.talnoro.ghTester.environment.ui;

/**
 * Receives notification that the contents of the Environment Panel has changed
 *
 */
public interface EnvironmentPanelListener {

	/**
	 * The contents of the source object have changed
	 *
	 */
	void contentsChanged();

}
