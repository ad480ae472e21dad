/*
 * Small static helpers over field actions: a type test, a fixed read-only list of action classes,
 * and a search of a node's field action group.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Helpers over field actions. */
public final class FieldActionUtils {

	private FieldActionUtils() {
	}

	public static boolean isActionOfType(final FieldAction action, final Class<? extends FieldAction> type) {
		// isInstance counts subclasses as matches and returns false for a null action.
		return type.isInstance(action);
	}

	@SafeVarargs
	public static List<Class<? extends FieldAction>> unmodifiableList(final Class<? extends FieldAction>... types) {
		// asList wraps the varargs array without copying it, and the unmodifiable view rejects any
		// change through the list.
		return Collections.unmodifiableList(Arrays.asList(types));
	}

	/** The first action of the node with this outer and action type, or null. */
	public static FieldAction getActionOfType(final int outerType, final int actionType, final MessageFieldNode node) {
		final FieldActionGroup group = node.getFieldActionGroup();
		if (group != null) {
			// The group is scanned in its iteration order, so the first match wins. A node with no
			// group gives null.
			for (final FieldAction action : group) {
				if (action.getOuterType() == outerType && action.getActionType() == actionType) {
					return action;
				}
			}
		}
		return null;
	}
}
