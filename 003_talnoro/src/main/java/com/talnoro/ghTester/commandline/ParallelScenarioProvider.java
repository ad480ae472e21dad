/*
 * Lets an implementer store and report the current parallel scenario identifier.
 */
package com.talnoro.ghTester.commandline;

public interface ParallelScenarioProvider {

	void setCurrentParallelScenarioId(String id);

	String getCurrentParallelScenarioId();

}
