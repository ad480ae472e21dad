package com.talnoro.ghTester.runtime;

public interface ProjectEnvironmentAddOn {

	/**
	 * Initialises the add-on.
	 */
	void initialise();
}
