/*
 * Declares an empty interface with no methods.
 */
package com.talnoro.ghTester.spiplugins.transport;

public interface SpiRequestor {
}
