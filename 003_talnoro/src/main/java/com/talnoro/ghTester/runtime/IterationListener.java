package com.talnoro.ghTester.runtime;

/**
 * Gets notified when iterations of a test task start and stop.
 */
public interface IterationListener {
    /**
     * Receives both start and end events. Check the event subclass to tell them apart.
     */
    void onStateChange(IterationEvent evt);
}
