package com.ibm.rational.rit.javabase.shared.node;

/** Builds a message tree: leaves and containers are added in order. */
public interface NodeBuilder {

	void addLeaf(String name, Object value);

	void addLeaf(String name, String metaType, Object value);

	/** @return the builder of the new container's children */
	NodeBuilder addContainer(String name);

	NodeBuilder addContainer(String name, String metaType);
}
