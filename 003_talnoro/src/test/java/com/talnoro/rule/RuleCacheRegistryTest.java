/*
 * Checks the RuleCacheRegistry singleton. Rules are kept by where a field sits in a schema's
 * message, not by node identity, so a rule set on one "status" node is found on another node built
 * the same way. A rule has matching contexts: apply copies the field actions of a DEFAULT rule
 * onto message nodes, and a FIELD_TYPE rule is kept beside it at the same place. With a base
 * directory set, rules are written there and read back when the directory is set again. forget
 * clears the directory after each test so the shared instance does not hold the temporary folder.
 */
package com.talnoro.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.type.NativeTypes;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuleCacheRegistryTest {

	private final RuleCacheRegistry registry = RuleCacheRegistry.getInstance();

	@AfterEach
	void forget() {
		registry.setBaseDirectory(null);
	}

	/** @return the "status" field of a new order message of the schema "orders" */
	private static MessageFieldNode status() {
		// Each call builds new nodes, so two results are different objects at the same place in
		// the schema.
		final MessageFieldNode order = MessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
		order.setSchemaName("orders");
		final MessageFieldNode status = MessageFieldNodes.create("status", NativeTypes.STRING.getInstance());
		order.addChild(status);
		return status;
	}

	@Test
	void aRuleSetOnOneMessagesFieldIsMatchedOnTheSameFieldOfAnotherAndSurvivesAReload(@TempDir final Path dir) {
		final File base = dir.toFile();
		registry.setBaseDirectory(base);

		final Rule rule = new Rule();
		rule.setComment("codes only");
		rule.setFieldActionGroup(Arrays.<FieldAction>asList(new RegexAction()));
		// Set on a node that is then dropped, to show the lookup below goes by place.
		registry.setRuleOnPayload(status(), rule);

		final MessageFieldNode other = status();
		assertSame(rule, registry.getEnabledRuleOnPayload(other));
		// Only a DEFAULT rule exists so far. The parent "order" node has no rule of its own.
		assertNull(registry.getRuleOnPayload(other, RuleMatchingContexts.FIELD_TYPE));
		assertNull(registry.getEnabledRuleOnPayload(other.getParent()));

		// Applying from the parent gives the child "status" node the rule's RegexAction.
		registry.apply(other.getParent(), true);
		assertTrue(other.getFieldActionGroup().getFirst() instanceof RegexAction);
		assertTrue(RuleCacheUtils.isSelfOrDecendentHasEnabledRules(other.getParent()));
		// Exactly one registered DEFAULT rule holds a RegexAction.
		assertEquals(1, RuleCacheUtils.findFieldActionsOfType(RegexAction.class, RuleMatchingContexts.DEFAULT).size());

		// a field type rule at the same place leaves the validation rule in place
		final Rule fieldType = new Rule(Collections.singleton(RuleMatchingContexts.FIELD_TYPE));
		fieldType.setComment("code");
		// Adding a FIELD_TYPE rule at the same place keeps the DEFAULT rule instead of replacing
		// it.
		registry.setRuleOnPayload(other, fieldType);

		// Setting the same directory again reloads the rules. Both rules and the regex action are
		// found on a brand-new node, which shows they were written out.
		registry.setBaseDirectory(base);
		final MessageFieldNode reloaded = status();
		assertEquals("codes only", registry.getEnabledRuleOnPayload(reloaded).getComment());
		assertEquals("code", registry.getRuleOnPayload(reloaded, RuleMatchingContexts.FIELD_TYPE).getComment());
		assertTrue(registry.getEnabledRuleOnPayload(reloaded).getFieldActionGroup().getFirst() instanceof RegexAction);
	}

	@Test
	void aDisabledRuleIsNotAppliedAndNullRemovesTheRulesOfAPlace() {
		final Rule rule = new Rule();
		// A disabled rule is still stored and returned by getRuleOnPayload. isEnabledOnPayload is
		// false for it, and apply adds none of its actions.
		rule.setEnabled(false);
		rule.setFieldActionGroup(Arrays.<FieldAction>asList(new RegexAction()));
		final MessageFieldNode status = status();
		registry.setRuleOnPayload(status, rule);

		assertFalse(registry.isEnabledOnPayload(status));
		assertSame(rule, registry.getRuleOnPayload(status, RuleMatchingContexts.DEFAULT));
		registry.apply(status, false);
		// The node may have no action group at all, and either outcome passes as long as no
		// RegexAction is present.
		assertFalse(status.getFieldActionGroup() != null && status.getFieldActionGroup().getFirst() instanceof RegexAction);

		// Setting null removes the rules held at that place.
		registry.setRuleOnPayload(status, null);
		assertNull(registry.getRuleOnPayload(status, RuleMatchingContexts.DEFAULT));
	}
}
