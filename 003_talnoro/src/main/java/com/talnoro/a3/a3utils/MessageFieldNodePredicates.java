package com.talnoro.a3.a3utils;

import com.google.common.base.Predicate;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.tags.TagUtils;

/**
 * The tests that the message editors use to pick out the nodes worth showing: those with errors,
 * actions that do more than hold a fixed value, or rules.
 */
public final class MessageFieldNodePredicates {

	/** The node does not match its schema. */
	public static final Predicate<MessageFieldNode> SCHEMA_ERROR = node -> !node.isMatchesSchema() || node.getErrorString() != null;

	/** The node's value is set by an action other than a fixed value without tags. */
	public static final Predicate<MessageFieldNode> IS_MODIFYING_IGNORE_NON_TAGGED_VALUES = node -> {
		for (final FieldAction action : node.getFieldActionGroup()) {
			if (action.isEnabled() && action.getCategory() == FieldActionCategory.VALUE
					&& !(action instanceof ValueAction && !tagged(action))) {
				return true;
			}
		}
		return false;
	};

	/** The node is validated by an action other than a comparison with a fixed value without tags. */
	public static final Predicate<MessageFieldNode> IS_VALIDATING_IGNORE_NON_TAGGED_EQUALITIES = node -> {
		for (final FieldAction action : node.getFieldActionGroup()) {
			if (action.isEnabled() && action.getCategory() == FieldActionCategory.VALIDATE
					&& !(action instanceof EqualityAction && !tagged(action))) {
				return true;
			}
		}
		return false;
	};

	/** The node has an enabled filter. */
	public static final Predicate<MessageFieldNode> IS_FILTERING = node -> {
		for (final FieldAction action : node.getFilterActionGroup()) {
			if (action.isEnabled()) {
				return true;
			}
		}
		return false;
	};

	/** The node stores its value into a tag. */
	public static final Predicate<MessageFieldNode> IS_STORING = node -> {
		for (final FieldAction action : node.getFieldActionGroup()) {
			if (action.isEnabled() && action.getCategory() == FieldActionCategory.STORE) {
				return true;
			}
		}
		return false;
	};

	public static final Predicate<MessageFieldNode> IS_REPEATING = MessageFieldNode::isRepeatingNode;

	/** A rule of the rule cache applies to the node. */
	public static final Predicate<MessageFieldNode> HAS_ACTIVE_RULE = node -> node.isRuleLookupEnabled()
			&& RuleCacheRegistry.getInstance().isEnabledOnPayload(node);

	private MessageFieldNodePredicates() {
	}

	private static boolean tagged(final FieldAction action) {
		return action instanceof TagExpressionAction && ((TagExpressionAction) action).getExpression() != null
				&& TagUtils.containsTags(((TagExpressionAction) action).getExpression());
	}
}
