package com.talnoro.a3.a3utils;

/**
 * Decides the field actions that a node gets when it is made a copy of another node (see
 * {@link MessageFieldNode#copyOf(MessageFieldNode, FieldActionMappingStrategy)}). It is called
 * once for each copied node, after the node's content is copied.
 */
public interface FieldActionMappingStrategy {

	void map(MessageFieldNode source, MessageFieldNode target);
}
