package com.talnoro.ghTester.runtime.actions.retry;

import java.util.EventObject;

/**
 * @see RetryAction
 *
 */
public interface RetryStrategy {
    /**
     * @param event the event during which the error occurred.
     * @return true if the currently executing (inside a retry block) actions should be retried.
     */
    boolean isRetryRequired(EventObject event);
}
