package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.MessageActionProcessorPhaser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The filters of an expected message, by path: the nodes of the expected tree that have actions
 * in the phase, each found again in a received message by the names of the nodes from the top of
 * the tree down to it. Occurrences are not compared, so a filter on a repeating field applies to
 * each of its occurrences.
 */
public final class FilterMatcher {

	private final Map<List<String>, MessageFieldNode> m_filters = new LinkedHashMap<>();

	private FilterMatcher() {
	}

	/** @return the filters of the expected tree; none when it is null */
	public static FilterMatcher matcher(final MessageFieldNode expected, final MessageActionProcessorPhaser phaser) {
		final FilterMatcher matcher = new FilterMatcher();
		if (expected != null) {
			matcher.X_add(expected, phaser);
		}
		return matcher;
	}

	private void X_add(final MessageFieldNode node, final MessageActionProcessorPhaser phaser) {
		if (!phaser.getActions(node).isEmpty()) {
			m_filters.putIfAbsent(namesFromRoot(node), node);
		}
		for (final MessageFieldNode child : node.getChildren()) {
			X_add(child, phaser);
		}
	}

	/** @return the expected nodes that have filters, in the order of a depth-first walk */
	public List<MessageFieldNode> getFilterNodes() {
		return Collections.unmodifiableList(new ArrayList<>(m_filters.values()));
	}

	/** @return whether the expected message has no filters */
	public boolean isEmpty() {
		return m_filters.isEmpty();
	}

	/** @return the expected node whose filters apply to the received node, or null */
	public MessageFieldNode match(final MessageFieldNode received) {
		return received == null ? null : m_filters.get(namesFromRoot(received));
	}

	/** @return the names of the nodes below the root of the tree down to the node, the root left out */
	static List<String> namesFromRoot(final MessageFieldNode node) {
		final List<String> names = new ArrayList<>();
		for (MessageFieldNode n = node; n != null && n.getParent() != null; n = n.getParent()) {
			names.add(0, n.getName());
		}
		return names;
	}
}
