package com.ibm.rational.rit.javaagent.linkage.shared.node;

import com.ibm.rational.rit.javabase.shared.node.Node;
import com.ibm.rational.rit.javabase.shared.node.NodeBuilder;

/** Copies message trees between models. */
public final class Nodes {

	private Nodes() {
	}

	/** Adds a copy of each node (and of its children) to the builder, in order. */
	public static void addCopies(NodeBuilder target, Iterable<Node> nodes) {
		for (Node n : nodes) {
			if (n.isContainer()) {
				addCopies(target.addContainer(n.getName(), n.getMetaType()), n.getChildren());
			} else {
				target.addLeaf(n.getName(), n.getMetaType(), n.getLeafValue());
			}
		}
	}
}
