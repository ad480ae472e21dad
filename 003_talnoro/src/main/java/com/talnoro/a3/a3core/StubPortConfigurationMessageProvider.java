package com.talnoro.a3.a3core;

/**
 * A transport that explains how the port of its stubs is configured.
 */
public interface StubPortConfigurationMessageProvider {

	/** @return the text shown beside the stub's port, or null */
	String getStubPortConfigurationMessage();
}
