package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;

/**
 * Makes the filters of a stub or a receive step from a recorded message: the message's fields
 * with their values become filter nodes that a message received must match.
 */
public final class FilterMessageFieldNodes {

	/** Decides which fields of a message get a filter by default, level by level. */
	public interface FilterStrategy {

		/** Filters nothing. */
		FilterStrategy NONE = new FilterStrategy() {
			@Override
			public FilterStrategy forChildren(final MessageFieldNode node) {
				return this;
			}

			@Override
			public boolean isFilterable(final MessageFieldNode node) {
				return false;
			}
		};

		/** @return the strategy of the node's children */
		FilterStrategy forChildren(MessageFieldNode node);

		boolean isFilterable(MessageFieldNode node);
	}

	/**
	 * Filters each field that holds a value, outside the repeating parts of the message, whose
	 * fields differ from one message to the next.
	 */
	private static final FilterStrategy VALUE_FIELDS = new FilterStrategy() {
		@Override
		public FilterStrategy forChildren(final MessageFieldNode node) {
			return node.isRepeatingNode() ? NONE : this;
		}

		@Override
		public boolean isFilterable(final MessageFieldNode node) {
			return !node.isMessage() && node.getChildCount() == 0 && !node.isNull() && node.getNodeContents() != null;
		}
	};

	private FilterMessageFieldNodes() {
	}

	/** @return the strategy that picks the default filters of the message */
	public static FilterStrategy createFilterStrategy(final MessageFieldNode root) {
		return root == null ? FilterStrategy.NONE : VALUE_FIELDS;
	}

	/** @return a filter tree with the node's content; its fields get no filters yet */
	public static MessageFieldNode toFilter(final MessageFieldNode node) {
		final MessageFieldNode filter = new FilterMessageFieldNode();
		filter.copyOf(node, (source, target) -> {
			// the recorded message's actions are for sending or validating, not for filtering
		});
		return filter;
	}

	/** Gives each field that the default strategy picks a filter on its value. */
	public static void createFilters(final MessageFieldNode root) {
		addFilters(root, createFilterStrategy(root));
	}

	private static void addFilters(final MessageFieldNode node, final FilterStrategy strategy) {
		if (strategy.isFilterable(node)) {
			final EqualityAction filter = new EqualityAction();
			filter.setExpression(node.getNodeContents());
			node.getFilterActionGroup().clear();
			node.getFilterActionGroup().add(filter);
		}
		final FilterStrategy forChildren = strategy.forChildren(node);
		for (final MessageFieldNode child : node.getChildren()) {
			addFilters(child, forChildren);
		}
	}

	/** Switches off every filter of the tree. */
	public static void disableAllFilters(final MessageFieldNode root) {
		MessageFieldNodes.doDepthFirstWalk(root, node -> {
			for (final FieldAction action : node.getFilterActionGroup()) {
				action.setEnabled(false);
			}
		});
	}
}
