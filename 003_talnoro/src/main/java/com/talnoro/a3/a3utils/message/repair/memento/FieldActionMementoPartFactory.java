package com.talnoro.a3.a3utils.message.repair.memento;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.validate.equality.EqualityAction;

/**
 * Keeps the field actions of a node that overwriting it from a received message would lose: all
 * but its primary action, of every category but the filters (which
 * {@code FilterActionMementoPartFactory} keeps).
 */
public final class FieldActionMementoPartFactory implements MementoPartFactory {

	private static final FieldActionMementoPartFactory NON_FILTER_CATEGORIES = new FieldActionMementoPartFactory();

	private FieldActionMementoPartFactory() {
	}

	public static MementoPartFactory forNonFilterCategories() {
		return NON_FILTER_CATEGORIES;
	}

	/** Returns nothing for a node with no such actions. */
	@Override
	public MementoPart create(final MessageFieldNode node) {
		final FieldAction primary = node.getPrimaryAction();
		final List<FieldAction> kept = new ArrayList<>();
		for (final FieldAction action : node.getFieldActionGroup()) {
			if (action != primary && action.getCategory() != FieldActionCategory.FILTER) {
				kept.add(action.cloneAction());
			}
		}
		return kept.isEmpty() ? null : new FieldActionMementoPart(kept);
	}

	/** The actions kept, added back after the actions the node has then. */
	public static final class FieldActionMementoPart implements MementoPart {

		/** The type of the action that an overwrite leaves as it is: a plain comparison with the node's value. */
		private static final int EQUALITY_TYPE = new EqualityAction().getActionType();

		private final List<FieldAction> m_actions;

		FieldActionMementoPart(final List<FieldAction> actions) {
			m_actions = actions;
		}

		/**
		 * @return true when a primary action of the type must be replaced when the node is
		 *         overwritten, as it compares in some other way than with the node's value
		 */
		public static boolean isOverwriteFieldActionType(final int actionType) {
			return actionType != EQUALITY_TYPE;
		}

		@Override
		public void apply(final MessageFieldNode node, final Collection<String> warnings) {
			for (final FieldAction action : m_actions) {
				node.getFieldActionGroup().add(action.cloneAction());
			}
		}
	}
}
