package com.talnoro.licence;

/**
 * Identifies the execution that asks for a licence: the engine, and the server it runs for.
 */
public interface ExecutionIdentifiers {

	String getEngineId();

	/** The host of the licensed server, or null when there is none. */
	String getServerHost();

	boolean isServerContainerExecution();

	String getStubsRuntimeId();
}
