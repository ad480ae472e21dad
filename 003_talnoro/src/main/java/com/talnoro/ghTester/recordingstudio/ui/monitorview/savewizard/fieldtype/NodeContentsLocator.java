/*
 * Collects, as a visitor handed to a tree walk, each visited node whose expression equals the
 * given contents. The comparison is null-tolerant, so null contents matches nodes with a null
 * expression. Matches build up in visit order and are exposed through a read-only view that also
 * shows nodes added by later visits.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.lang.Visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang.ObjectUtils;

/**
 * A visitor for locating all nodes within a message which have contents that
 * match the specified contents.
 */
public class NodeContentsLocator implements Visitor<MessageFieldNode> {
	private final String contents;
	private final Collection<MessageFieldNode> nodes = new ArrayList<>();

	public NodeContentsLocator(final String contents) {
		this.contents = contents;
	}

	@Override
	public void visit(final MessageFieldNode visited) {
		final String nodeContents = visited.getExpression();
		if(ObjectUtils.equals(contents, nodeContents)) {
			nodes.add(visited);
		}
	}

	public Collection<MessageFieldNode> getNodes() {
		return Collections.unmodifiableCollection(nodes);
	}
}
