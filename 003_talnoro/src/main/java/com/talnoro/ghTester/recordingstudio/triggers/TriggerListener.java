package com.talnoro.ghTester.recordingstudio.triggers;

/**
 * For objects interested in receiving trigger events.
 *
 */
public interface TriggerListener {
	
	/**
	 * Receives the ID of the trigger resource that was run.
	 */
	void triggerRun(String triggerResourceID);

}
