package com.talnoro.ghTester.runtime.jobs;

/**
 * A class marked with this interface provides APIs for other objects to register themselves for being notified
 * on termination of job.
 *
 */

public interface TerminationEventProvider {
    /**
     * Registered listeners get terminateInvoked with the trigger of the termination.
     */
    public void addTerminationListener(TerminationListener listener);
    public void removeTerminationListener(TerminationListener listener);
}
