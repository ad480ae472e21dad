package com.talnoro.a3.a3utils.nodeprocessing.api;

import java.util.List;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;

/**
 * The configuration of the processor that a node formatter runs over a node's content, with the
 * extensions that plug-ins add to it, one an ID.
 */
public interface INodeProcessorConfiguration {

	/** @return the ID of the node processor */
	String getID();

	/** @return the IDs of the extensions, in the order they were added */
	List<String> getExtensionIds();

	/** @return the extension with the ID, or null */
	NodeProcessorExtension getExtension(String id);

	/** Adds the extension, in place of one with the same ID. */
	void addNodeProcessorExtension(NodeProcessorExtension extension);

	void removeNodeProcessorExtension(NodeProcessorExtension extension);

	/** @return a configuration of the same processor with copies of the extensions */
	INodeProcessorConfiguration createCopy();
}
