package com.talnoro.ghTester.runtime;

/**
 * Event fired when an iteration is started
 */
public class IterationStartEvent extends IterationEvent {
    /**
     * Adds no state. Only the subclass type marks the start of an iteration.
     */
    public IterationStartEvent(TestTask task, long iteration, int status) {
        super(task, iteration, status);
    }
}
