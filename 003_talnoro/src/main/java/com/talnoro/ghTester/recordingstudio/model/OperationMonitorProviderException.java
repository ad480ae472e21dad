/*
 * Checked exception raised when a monitor definition cannot be supplied; it carries a message and,
 * optionally, a cause.
 */
package com.talnoro.ghTester.recordingstudio.model;

public class OperationMonitorProviderException extends Exception {
    public OperationMonitorProviderException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public OperationMonitorProviderException(final String message) {
        super(message);
    }
}
