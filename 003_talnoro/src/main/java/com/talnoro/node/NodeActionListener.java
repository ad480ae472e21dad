package com.talnoro.node;

/** Told of the actions done to nodes. */
public interface NodeActionListener {
	void actionPerformed(NodeActionEvent event);
}
