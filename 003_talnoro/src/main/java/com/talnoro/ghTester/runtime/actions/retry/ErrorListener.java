package com.talnoro.ghTester.runtime.actions.retry;

import java.util.EventObject;

/**
 * Listens to error events and notifies {@link RetryAction}.
 *
 *
 */
public interface ErrorListener {
    /**
     * Called upon an error.
     *
     * @param event
     *            Indicates an error.
     */
    void onError(EventObject event);
}
