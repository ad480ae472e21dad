/*
 * Stores field types as rules in the shared RuleCacheRegistry singleton, each under the FIELD_TYPE
 * matching context with the type's id held in the rule comment. Reading wraps a matching rule's
 * comment in a new DefaultFieldType, so only the id survives, not the original type object.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleMatchingContexts;

import java.util.Collections;

/**
 * A {@link FieldTypeStorageStrategy} which uses the {@link RuleCacheRegistry}
 * to get and store field types to and from.
 */
public class RuleCacheFieldTypeStore implements FieldTypeStorageStrategy {

	@Override
	public DefaultFieldType getFieldTypeForNode(final MessageFieldNode node) {
		final RuleCacheRegistry registry = RuleCacheRegistry.getInstance();
		final Rule rule = registry.getRuleOnPayload(node, RuleMatchingContexts.FIELD_TYPE);

		if(rule != null) {
			return new DefaultFieldType(rule.getComment());
		}
		return null;
	}

	@Override
	public void addFieldType(final MessageFieldNode node, final FieldType fieldType) {
		final Rule rule = new Rule();
		rule.setComment(fieldType.getId());
		rule.setContexts(Collections.singleton(RuleMatchingContexts.FIELD_TYPE));
		RuleCacheRegistry.getInstance().setRuleOnPayload(node, rule);
	}

	@Override
	public FieldType removeFieldType(final MessageFieldNode node) {
		final FieldType existingFieldType = getFieldTypeForNode(node);
		// Setting the rule to null clears it; the type read beforehand is returned, or null if
		// none was set.
		RuleCacheRegistry.getInstance().setRuleOnPayload(node, null);
		return existingFieldType;
	}

	@Override
	public boolean isEmpty() {
		final RuleCacheRegistry registry = RuleCacheRegistry.getInstance();
		// Counts every FIELD_TYPE rule in the registry, not only the rules this object added.
		return registry.getRules(RuleMatchingContexts.FIELD_TYPE).isEmpty();
	}
}
