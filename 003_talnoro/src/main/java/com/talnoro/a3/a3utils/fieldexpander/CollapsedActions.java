package com.talnoro.a3.a3utils.fieldexpander;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;

/**
 * The enabled actions and filters of an expanded node, gathered before it is collapsed, to be put
 * back on the collapsed node.
 */
public class CollapsedActions {

	private final List<FieldAction> m_actions;
	private final List<FieldAction> m_filters;

	public CollapsedActions(final List<FieldAction> actions, final List<FieldAction> filters) {
		m_actions = Collections.unmodifiableList(new ArrayList<>(actions));
		m_filters = Collections.unmodifiableList(new ArrayList<>(filters));
	}

	/** Adds to the node each gathered action and filter that it no longer has. */
	public void addCollapsedActionsToNode(final MessageFieldNode node) {
		add(node.getFieldActionGroup(), m_actions);
		add(node.getFilterActionGroup(), m_filters);
	}

	private static void add(final FieldActionGroup group, final List<FieldAction> actions) {
		for (final FieldAction action : actions) {
			if (!group.contains(action)) {
				group.add(action);
			}
		}
	}
}
