/*
 * Checked exception carrying a message and, optionally, the underlying exception that caused the
 * failure.
 */
package com.talnoro.ghTester.performance;

public class MasterControllerException extends Exception {

    public MasterControllerException(String msg) {
        super(msg);
    }

    public MasterControllerException(String msg, Throwable linkedException) {
        super(msg, linkedException);
    }
}
