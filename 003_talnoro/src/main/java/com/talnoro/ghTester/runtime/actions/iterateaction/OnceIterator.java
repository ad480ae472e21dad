package com.talnoro.ghTester.runtime.actions.iterateaction;

/**
 * A specific type of iterator which iterates exactly once.
 */
public class OnceIterator extends NTimesIterator {

    /**
     * No cursor mapper is used, and the count is fixed at one.
     */
    public OnceIterator() {
        super(null, 1);
    }

}
