package com.talnoro.a3.a3utils.message.repair.memento;

import java.util.Collection;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * A part of a node's state, kept to be put back on the node, or on the node that takes its place.
 */
public interface MementoPart {

	/** Puts the state back on the node, adding a warning for what it could not put back. */
	void apply(MessageFieldNode node, Collection<String> warnings);
}
