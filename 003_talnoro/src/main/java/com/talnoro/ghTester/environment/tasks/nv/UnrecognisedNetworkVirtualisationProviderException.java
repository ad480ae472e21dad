/*
 * Checked exception raised when no registered provider has a given ID.
 */
package com.talnoro.ghTester.environment.tasks.nv;

class UnrecognisedNetworkVirtualisationProviderException extends Exception {

    public UnrecognisedNetworkVirtualisationProviderException(final String message) {
        super(message);
    }

}
