/*
 * Checked exception for change-management integration failures, with an optional underlying cause.
 */
package com.talnoro.ghTester.changemanagement;

public class CMIntegrationException extends Exception {

    public CMIntegrationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public CMIntegrationException(final String message) {
        super(message);
    }

}
