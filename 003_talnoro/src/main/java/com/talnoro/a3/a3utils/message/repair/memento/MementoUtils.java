package com.talnoro.a3.a3utils.message.repair.memento;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Keeps the state of node trees in mementos.
 */
public final class MementoUtils {

	private MementoUtils() {
	}

	/** @return the state that the factories keep of each node of the tree */
	public static MessageFieldNodeMemento createMemento(final MessageFieldNode root, final MementoPartFactory... factories) {
		final Map<List<String>, List<MementoPart>> parts = new LinkedHashMap<>();
		collect(root, Collections.emptyList(), factories, parts);
		return new MessageFieldNodeMemento(parts);
	}

	private static void collect(final MessageFieldNode node, final List<String> path, final MementoPartFactory[] factories,
			final Map<List<String>, List<MementoPart>> parts) {
		final List<MementoPart> nodeParts = new ArrayList<>();
		for (final MementoPartFactory factory : factories) {
			final MementoPart part = factory.create(node);
			if (part != null) {
				nodeParts.add(part);
			}
		}
		if (!nodeParts.isEmpty()) {
			parts.put(path, nodeParts);
		}
		for (final MessageFieldNode child : node.getChildren()) {
			collect(child, childPath(path, node, child), factories, parts);
		}
	}

	/** The step to a child is its name and its place among the children of the same name. */
	private static List<String> childPath(final List<String> path, final MessageFieldNode parent, final MessageFieldNode child) {
		int sameNameBefore = 0;
		for (final MessageFieldNode sibling : parent.getChildren()) {
			if (sibling == child) {
				break;
			}
			if (Objects.equals(sibling.getName(), child.getName())) {
				sameNameBefore++;
			}
		}
		final List<String> ret = new ArrayList<>(path);
		ret.add(child.getName() + "[" + sameNameBefore + "]");
		return ret;
	}

	/** @return the node of the tree at the path, or null */
	static MessageFieldNode find(final MessageFieldNode root, final List<String> path) {
		MessageFieldNode node = root;
		for (final String step : path) {
			MessageFieldNode next = null;
			for (final MessageFieldNode child : node.getChildren()) {
				if (step.equals(childPath(Collections.emptyList(), node, child).get(0))) {
					next = child;
					break;
				}
			}
			if (next == null) {
				return null;
			}
			node = next;
		}
		return node;
	}
}
