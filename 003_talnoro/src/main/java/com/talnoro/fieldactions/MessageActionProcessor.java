package com.talnoro.fieldactions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.talnoro.a3.a3utils.MessageCompilationUtils.MessageCompilationResults;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.validate.DoesExistAction;

/**
 * Runs the actions of an expected message against a received one: each expected field is paired
 * with the received fields of the same name and position, and its actions read the received field.
 * An expected field with actions to run that the received message lacks gets a does-exist failure.
 */
public class MessageActionProcessor {

	private final MessageFieldNode m_expected;
	private final MessageFieldNode m_actual;
	private final MessageActionProcessorPhaser m_phaser;

	public MessageActionProcessor(final MessageFieldNode expected, final MessageFieldNode actual) {
		this(expected, actual, newPhaser());
	}

	public MessageActionProcessor(final MessageFieldNode expected, final MessageFieldNode actual, final MessageActionProcessorPhaser phaser) {
		m_expected = expected;
		m_actual = actual;
		m_phaser = phaser;
	}

	/** The phase of a validation: the field actions, each where the context has its category on. */
	public static MessageActionProcessorPhaser newPhaser() {
		return new GroupPhaser(false, null, false);
	}

	/** The phase of a filter: the filter actions, where the context has filters on. */
	public static MessageActionProcessorPhaser newPhaserForFilter() {
		return new GroupPhaser(true, null, false);
	}

	/**
	 * The phase of a case's filter: the filter actions and, where the set is given, the store
	 * actions too, whose tag names the set collects.
	 */
	public static MessageActionProcessorPhaser newPhaserForCaseFilter(final Set<String> referencedStoreActions) {
		return new GroupPhaser(true, referencedStoreActions, false);
	}

	/** The phase of a case's validation: the field actions, less the stores when its filter ran them already. */
	public static MessageActionProcessorPhaser newPhaserForCaseValidate(final boolean storesRunAlready) {
		return new GroupPhaser(false, null, storesRunAlready);
	}

	/** Pairs every expected field with the received ones, those of repeating fields included. */
	public void process(final ActionResultCollection results, final FieldActionProcessingContext context, final MessageCompilationResults compiled) {
		new Walk(results, context, true, relevantNodes(compiled)).match(m_expected, m_actual);
	}

	/** Pairs the expected fields outside repeating fields with the received ones. */
	public void processNonRepeating(final ActionResultCollection results, final FieldActionProcessingContext context) {
		new Walk(results, context, false, null).match(m_expected, m_actual);
	}

	/** @return the nodes with actions and their ancestors, or null where the compilation names none */
	private static Map<MessageFieldNode, Boolean> relevantNodes(final MessageCompilationResults compiled) {
		if (compiled == null || compiled.getNodesWithActions().isEmpty()) {
			return null;
		}
		final Map<MessageFieldNode, Boolean> nodes = new IdentityHashMap<>();
		for (MessageFieldNode node : compiled.getNodesWithActions()) {
			for (; node != null && nodes.put(node, Boolean.TRUE) == null; node = node.getParent()) {
				// adds the node and its ancestors
			}
		}
		return nodes;
	}

	private final class Walk {
		private final ActionResultCollection m_results;
		private final FieldActionProcessingContext m_context;
		private final boolean m_resolve;
		private final Map<MessageFieldNode, Boolean> m_relevant;

		Walk(final ActionResultCollection results, final FieldActionProcessingContext context, final boolean resolve, final Map<MessageFieldNode, Boolean> relevant) {
			m_results = results;
			m_context = context;
			m_resolve = resolve;
			m_relevant = relevant;
		}

		void match(final MessageFieldNode expected, final MessageFieldNode actual) {
			if (expected == null || m_relevant != null && !m_relevant.containsKey(expected)) {
				return;
			}
			if (actual == null) {
				if (hasValidation(expected) && m_results.isStatusSupportted(ResultLevel.WARNING)) {
					m_results.add(DoesExistAction.getFailureResult(expected));
				}
				return;
			}
			for (final FieldAction action : m_phaser.getActions(expected)) {
				if (action.isEnabled() && m_phaser.isRun(action, m_context)) {
					action.process(m_context, m_results, expected, actual);
				}
			}
			final int count = expected.getChildCount();
			for (int i = 0; i < count; i++) {
				final MessageFieldNode child = expected.getChild(i);
				if (child.isRepeatingNode() && !m_resolve) {
					continue;
				}
				final int occurrence = occurrence(expected, child, i);
				final List<MessageFieldNode> candidates = namedChildren(actual, child.getName());
				if (m_resolve && child.isRepeatingNode() && isLastOfName(expected, child, i)) {
					if (candidates.size() <= occurrence) {
						match(child, null);
					}
					for (int c = occurrence; c < candidates.size(); c++) {
						match(child, candidates.get(c));
					}
				} else {
					match(child, occurrence < candidates.size() ? candidates.get(occurrence) : null);
				}
			}
		}

		private boolean hasValidation(final MessageFieldNode expected) {
			for (final FieldAction action : m_phaser.getActions(expected)) {
				if (action.isEnabled() && action.getCategory() != FieldActionCategory.STORE && m_phaser.isRun(action, m_context)) {
					return true;
				}
			}
			for (final MessageFieldNode child : expected.getChildren()) {
				if ((m_resolve || !child.isRepeatingNode()) && hasValidation(child)) {
					return true;
				}
			}
			return false;
		}
	}

	private static int occurrence(final MessageFieldNode parent, final MessageFieldNode child, final int index) {
		int occurrence = 0;
		for (int i = 0; i < index; i++) {
			occurrence += Objects.equals(parent.getChild(i).getName(), child.getName()) ? 1 : 0;
		}
		return occurrence;
	}

	private static boolean isLastOfName(final MessageFieldNode parent, final MessageFieldNode child, final int index) {
		for (int i = index + 1; i < parent.getChildCount(); i++) {
			if (Objects.equals(parent.getChild(i).getName(), child.getName())) {
				return false;
			}
		}
		return true;
	}

	private static List<MessageFieldNode> namedChildren(final MessageFieldNode parent, final String name) {
		final List<MessageFieldNode> named = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (Objects.equals(parent.getChild(i).getName(), name)) {
				named.add(parent.getChild(i));
			}
		}
		return named;
	}

	/** Takes the actions of a node's field or filter group. */
	private static final class GroupPhaser implements MessageActionProcessorPhaser {
		private final boolean m_filters;
		private final Set<String> m_storeTags;
		private final boolean m_noStores;

		GroupPhaser(final boolean filters, final Set<String> storeTags, final boolean noStores) {
			m_filters = filters;
			m_storeTags = storeTags;
			m_noStores = noStores;
		}

		@Override
		public List<FieldAction> getActions(final MessageFieldNode expected) {
			final FieldActionGroup group = m_filters ? expected.getFilterActionGroup() : expected.getFieldActionGroup();
			final List<FieldAction> actions = new ArrayList<>();
			if (group != null) {
				for (final FieldAction action : group) {
					if (!(m_noStores && action instanceof StoreAction)) {
						actions.add(action);
					}
				}
			}
			if (m_storeTags != null && expected.getFieldActionGroup() != null) {
				for (final FieldAction action : expected.getFieldActionGroup()) {
					if (action instanceof StoreAction) {
						actions.add(action);
						if (action.isEnabled()) {
							m_storeTags.add(((StoreAction) action).getTagName());
						}
					}
				}
			}
			return actions.isEmpty() ? Collections.<FieldAction>emptyList() : actions;
		}

		@Override
		public boolean isRun(final FieldAction action, final FieldActionProcessingContext context) {
			final boolean filter = m_filters && !(action instanceof StoreAction);
			return context.isActionFlag(filter ? FieldActionCategory.FILTER : action.getCategory());
		}
	}

}
