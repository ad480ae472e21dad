package com.talnoro.a3.a3utils.message.repair.memento;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * The state of each node of a tree, kept by the node's path (the names from the root, with the
 * place among siblings of the same name), so it can be put back on a tree that was rebuilt, such
 * as an expected message overwritten by the one received.
 */
public final class MessageFieldNodeMemento {

	private final Map<List<String>, List<MementoPart>> m_parts;
	private final Map<MessageFieldNode, Collection<String>> m_warnings = new IdentityHashMap<>();

	MessageFieldNodeMemento(final Map<List<String>, List<MementoPart>> parts) {
		m_parts = new LinkedHashMap<>(parts);
	}

	/**
	 * Puts the state back on the nodes of the tree at the same paths. The state of a path that the
	 * tree no longer has is lost, with a warning.
	 */
	public void apply(final MessageFieldNode root) {
		final Collection<String> warnings = new ArrayList<>();
		for (final Map.Entry<List<String>, List<MementoPart>> entry : m_parts.entrySet()) {
			final MessageFieldNode node = MementoUtils.find(root, entry.getKey());
			if (node == null) {
				warnings.add("The field " + String.join("/", entry.getKey()) + " is no longer in the message; its settings were not kept.");
				continue;
			}
			for (final MementoPart part : entry.getValue()) {
				part.apply(node, warnings);
			}
		}
		m_warnings.put(root, warnings);
	}

	/** @return the warnings of the last {@link #apply(MessageFieldNode)} to the tree; empty if none */
	public Collection<String> getWarnings(final MessageFieldNode root) {
		final Collection<String> warnings = m_warnings.get(root);
		return warnings == null ? new ArrayList<>() : warnings;
	}
}
