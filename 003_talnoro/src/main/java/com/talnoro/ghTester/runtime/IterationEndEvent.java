package com.talnoro.ghTester.runtime;

/**
 * Event fired when an iteration is ended
 */
public class IterationEndEvent extends IterationEvent {
    /**
     * Adds no state. Only the subclass type marks the end of an iteration.
     */
    public IterationEndEvent(TestTask task, long iteration, int status) {
        super(task, iteration, status);
    }
}
