package com.talnoro.ghTester.compilation;

/**
 * 
 * An enumeration of the possible GHTester runtime environments.
 */
public enum RuntimeEnvironmentType {
	
	/**
	 * The test task is running in GHTester
	 */
	GUI,
	
	/**
	 * The test task is running from the command line.
	 */
	CMD_LINE,
	
	/**
	 * The test task is doing a performance test run.
	 */
	PERF,

	/**
	 * The test task is running in VIE
	 */
	VIE,
	
	/**
	 * The test task is not being executed.
	 */
	NOT_FOR_EXECUTION

}
