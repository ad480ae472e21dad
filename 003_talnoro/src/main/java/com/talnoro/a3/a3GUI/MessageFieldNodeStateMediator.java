package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Tells a message tree whether a node takes part when the message is processed, so that the tree
 * can show the nodes that do not.
 */
public interface MessageFieldNodeStateMediator {

	boolean isNodeGoingToBeProcessed(MessageFieldNode messageNode);
}
