package com.talnoro.a3.a3utils.serialisation;

/**
 * How stored message field nodes are read back ({@link DeserialisationContextFactory}).
 */
public interface DeserialisationContext {

	/** @return true when the nodes are read to run, not to edit: what only an editor shows is skipped */
	boolean isExecution();

	/** @return true when the nodes are read to be transformed into another resource */
	boolean isTransform();
}
