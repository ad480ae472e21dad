package com.talnoro.ghTester.runtime.jobs;

/**
 * Enumeration of different types of events which can trigger a job termination.
 *
 * {@link #LIMIT_REACHED} 		indicates that job/test case reached limits and needs to be shutdown
 * {@link #GUI} 				indicates that test is explicitly terminated
 * {@link #INTERNAL} 			indicates that test termination is internally handled
 *
 */
public enum TerminationTrigger {
	/**
	 * Every termination reports exactly one of these causes to its listeners.
	 */
	LIMIT_REACHED, GUI, INTERNAL
}
