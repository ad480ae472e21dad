package com.talnoro.ghTester.runtime.jobs;

/**
 * Objects that implements this interface get notified when a job
 * is terminated.
 *
 */
public interface TerminationListener {

    /**
     * The trigger gives the cause: a reached limit, the GUI or internal handling.
     */
    public void terminateInvoked(TerminationTrigger trigger);
}
