package com.talnoro.a3.a3utils.nodeprocessing.api;

/**
 * The configuration of the processor that a node formatter runs over a node's content.
 */
public interface INodeProcessorConfiguration {

	/** @return the ID of the node processor */
	String getID();
}
