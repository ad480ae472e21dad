package com.talnoro.node;

/** A node that tells which actions it allows. */
public interface NodeActionSupport {
	boolean isActionSupported(NodeActionType type);
}
