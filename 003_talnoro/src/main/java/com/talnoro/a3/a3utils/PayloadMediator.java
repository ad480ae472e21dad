package com.talnoro.a3.a3utils;

/**
 * Finds, in a message's node tree, the node that holds the message's payload.
 */
public interface PayloadMediator {

	/** @return the payload node under the node, or null when there is none */
	MessageFieldNode getPayload(MessageFieldNode node);
}
