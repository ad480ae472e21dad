package com.talnoro.a3.a3utils;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;

/**
 * The payload mediator of a message formatter's own schema: after the schema is applied to a
 * message's root node, it gives the node where the payload goes.
 */
public interface MessagePayloadMediator extends PayloadMediator {

	/**
	 * @param rootNode the message's root node, the schema applied to it
	 * @return the node where the payload goes, or null when there is none
	 */
	MessageFieldNode initPayload(MessageFieldNode rootNode, Schema schema, Root root, MessageFieldNodeSettings settings);
}
