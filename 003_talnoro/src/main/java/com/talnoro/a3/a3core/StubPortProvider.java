package com.talnoro.a3.a3core;

/**
 * A transport whose stubs listen on a port of their own.
 */
public interface StubPortProvider {

	/** @return the port a stub of the transport listens on, or null */
	Port getDesiredStubPort();
}
