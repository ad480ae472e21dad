package com.talnoro.a3.a3utils;

import java.util.Iterator;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.type.Type;

/**
 * Creates the nodes of messages expected, and switches the filters of their trees.
 */
public final class SubscriberMessageFieldNodes {

	private SubscriberMessageFieldNodes() {
	}

	/** @return a new, unnamed message node of a message expected */
	public static MessageFieldNode create() {
		return new SubscriberMessageFieldNode();
	}

	public static MessageFieldNode create(final String name, final Type type) {
		return new SubscriberMessageFieldNode(name, type);
	}

	/** @return a node expecting the expression */
	public static MessageFieldNode create(final String name, final String expression, final Type type) {
		final MessageFieldNode node = new SubscriberMessageFieldNode(name, type);
		node.setExpression(expression, type);
		return node;
	}

	public static void enableAllFilters(final MessageFieldNode root) {
		setFiltersEnabled(root, true);
	}

	public static void disableAllFilters(final MessageFieldNode root) {
		setFiltersEnabled(root, false);
	}

	/** The outer type of a store action; the others validate. */
	private static final int STORE_OUTER_TYPE = 2;

	/** Empties the filter group of each node of the tree, and keeps only its store actions. */
	public static void removeAllFiltersAndValidation(final MessageFieldNode root) {
		MessageFieldNodes.doDepthFirstWalk(root, node -> {
			node.getFilterActionGroup().clear();
			for (final Iterator<FieldAction> actions = node.getFieldActionGroup().iterator(); actions.hasNext();) {
				if (actions.next().getOuterType() != STORE_OUTER_TYPE) {
					actions.remove();
				}
			}
		});
	}

	private static void setFiltersEnabled(final MessageFieldNode root, final boolean enabled) {
		MessageFieldNodes.doDepthFirstWalk(root, node -> {
			for (final FieldAction action : node.getFilterActionGroup()) {
				action.setEnabled(enabled);
			}
		});
	}
}
