/*
 * Receives TestCycleManager's association, paused, environment and user flags after each change.
 */
package com.talnoro.ghTester.testrun;

public interface TestCycleRunManagerListener {
    
    public void testRunManagerChanged(boolean isInTestRun, boolean isPaused, boolean environmentMatches, boolean activeForUser);

}
