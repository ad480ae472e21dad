package com.ibm.rational.rit.javabase.shared.node;

/** A node of a message tree: a container of child nodes, or a leaf with a value. */
public interface Node {

	boolean isContainer();

	String getName();

	/** @return the type name the node carries (such as a SAP structure's), or null */
	String getMetaType();

	/** @return the children; none for a leaf */
	Iterable<Node> getChildren();

	/** @return the value of a leaf; null for a container */
	Object getLeafValue();
}
