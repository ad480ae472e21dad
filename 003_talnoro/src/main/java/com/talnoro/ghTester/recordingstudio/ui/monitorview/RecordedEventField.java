/*
 * Holds a message field node and its path. promoteField reads the node's name and the path, and it
 * refuses the promotion when either is null.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.IPathSegment;

import java.util.List;

public class RecordedEventField {
	private final List<IPathSegment> path;
	private final MessageFieldNode node;
	
	public RecordedEventField(MessageFieldNode node, List<IPathSegment> path) {
		this.node = node;
		this.path = path;
	}
	
	public List<IPathSegment> getPath() {
		return path;
	}
	
	public MessageFieldNode getNode() {
		return node;
	}
}
