package com.talnoro.a3.a3utils.nodeformatters;

import java.util.Collections;
import java.util.List;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Decides which node formatters a node can take.
 */
public final class NodeFormatterUtils {

	private NodeFormatterUtils() {
	}

	/** @return true for a field whose content some formatter reads, or one already formatted */
	public static boolean canSetNodeFormatter(final MessageFieldNode node) {
		if (node.getNodeFormatter() != null) {
			return true;
		}
		return !node.isMessage() && NodeFormatterManager.getInstance().isExpandableType(node.getType());
	}

	/** @return the IDs of the formatters that can read the node's content */
	public static List<String> getNodeFormattersForNode(final MessageFieldNode node) {
		if (node.isMessage() && node.getCoreType() == null) {
			return Collections.emptyList();
		}
		return NodeFormatterManager.getInstance().getNodeFormatterIDs(node.getCoreType() != null ? node.getCoreType() : node.getType());
	}
}
