/*
 * Single-constant enum naming NO_TRANSPORT_CONFIGURED as a reason value.
 */
package com.talnoro.ghTester.stub.ui.v2;

public enum NonVirtualisedOperationReason {
    NO_TRANSPORT_CONFIGURED
}
