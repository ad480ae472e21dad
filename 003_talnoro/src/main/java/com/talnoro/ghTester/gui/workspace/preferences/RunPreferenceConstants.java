package com.talnoro.ghTester.gui.workspace.preferences;

/**
 * The preference constants.
 */
public interface RunPreferenceConstants {

	/**
	 * The run selected preference key.
	 */
	String RUN_SELECTED = "runSelected";
	
	/**
	 * The run last launched preference key.
	 */
	String RUN_LAST_LAUNCHED = "runLastLaunched";

}
