package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.List;

import com.talnoro.a3.a3utils.fieldexpander.CollapsedActions;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.tags.TagDataStore;

/**
 * Decides whether an expanded node of a stub's case can be matched as its collapsed content
 * rather than field by field, and keeps its own actions across the collapse. The fields below it
 * can be left out only where none of them has an enabled action or filter: there is no field
 * action that would check such a field by a path into the collapsed content.
 */
public final class ActionsToXPath {

	private ActionsToXPath() {
	}

	/** @return true when no node below the node has an enabled action or filter */
	public static boolean canGenerateXPaths(final MessageFieldNode node) {
		for (final MessageFieldNode child : node.getChildren()) {
			if (MessageFieldNodes.doBreadthFirstSearch(child, ActionsToXPath::hasEnabledAction) != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param tagDataStore the tags of the compiled case
	 * @return the enabled actions and filters of the node itself, to put back after the collapse
	 */
	public static CollapsedActions collapseEnabledActions(final MessageFieldNode node, final TagDataStore tagDataStore) {
		return new CollapsedActions(enabled(node.getFieldActionGroup()), enabled(node.getFilterActionGroup()));
	}

	private static boolean hasEnabledAction(final MessageFieldNode node) {
		return !enabled(node.getFieldActionGroup()).isEmpty() || !enabled(node.getFilterActionGroup()).isEmpty();
	}

	private static List<FieldAction> enabled(final FieldActionGroup group) {
		final List<FieldAction> ret = new ArrayList<>();
		if (group != null) {
			for (final FieldAction action : group) {
				if (action.isEnabled()) {
					ret.add(action);
				}
			}
		}
		return ret;
	}
}
