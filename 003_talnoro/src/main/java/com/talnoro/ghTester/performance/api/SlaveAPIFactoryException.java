/*
 * Checked exception for failures to build a slave API, with optional cause.
 */
package com.talnoro.ghTester.performance.api;

public class SlaveAPIFactoryException extends Exception {
    public SlaveAPIFactoryException(String msg) {
        super(msg);
    }

    public SlaveAPIFactoryException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
