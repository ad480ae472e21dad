/*
 * Checked exception raised when a provider has no action of a requested type.
 */
package com.talnoro.ghTester.environment.tasks.nv;

public class UnknownNetworkVirtualisationProviderActionException extends Exception {

    public UnknownNetworkVirtualisationProviderActionException(final String message) {
        super(message);
    }

}
