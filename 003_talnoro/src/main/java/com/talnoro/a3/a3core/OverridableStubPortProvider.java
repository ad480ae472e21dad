package com.talnoro.a3.a3core;

/**
 * A transport whose stub port may be set apart from the port of the transport itself.
 */
public interface OverridableStubPortProvider extends StubPortProvider {

	/** @return the port of the transport before any override */
	Port getOriginalPort();
}
