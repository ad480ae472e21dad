package com.talnoro.a3.a3utils.message.repair.memento;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Keeps one kind of state of a node.
 */
public interface MementoPartFactory {

	/** @return the node's state of this kind, or null when it has none to keep */
	MementoPart create(MessageFieldNode node);
}
