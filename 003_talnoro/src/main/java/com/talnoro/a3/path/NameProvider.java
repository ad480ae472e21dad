package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Gives the name by which a node is known in a path.
 */
public interface NameProvider {

	/** The node's own name. */
	NameProvider IDENTITY = new NameProvider() {
		@Override
		public String getName(final MessageFieldNode node) {
			return node.getName();
		}

		@Override
		public String getNameGivenParent(final MessageFieldNode node, final MessageFieldNode parent) {
			return node.getName();
		}
	};

	String getName(MessageFieldNode node);

	/** @return the name the node would have under that parent */
	String getNameGivenParent(MessageFieldNode node, MessageFieldNode parent);
}
