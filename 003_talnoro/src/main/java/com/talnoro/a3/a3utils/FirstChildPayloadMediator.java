package com.talnoro.a3.a3utils;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;

/**
 * The payload of a message is the first child of its root node.
 */
public class FirstChildPayloadMediator implements MessagePayloadMediator {

	@Override
	public MessageFieldNode getPayload(final MessageFieldNode node) {
		return node == null || node.getChildCount() == 0 ? null : node.getChild(0);
	}

	@Override
	public MessageFieldNode initPayload(final MessageFieldNode rootNode, final Schema schema, final Root root,
			final MessageFieldNodeSettings settings) {
		return getPayload(rootNode);
	}
}
