package com.talnoro.a3.a3core;

/**
 * A transport whose stubs are reached at a host of their own.
 */
public interface StubHostProvider {

	String getHost();
}
