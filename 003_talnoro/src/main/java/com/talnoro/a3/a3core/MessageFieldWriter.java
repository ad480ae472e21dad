package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Writes what a node of an expected message holds (a field action, its type) into the field of
 * the message that is logged for it.
 */
public interface MessageFieldWriter {

	void setValue(MessageField target, MessageFieldNode source);
}
