/*
 * Checks that DataModelSchemaRulesMessageFieldNodeSettings hands the actions of rules set on a
 * registered payload field to fields of other messages. Each message has a root named "order" of
 * message type with schema name SCHEMA. A received field gets one rule with a copy-store action
 * and one with a value action. Settings are then applied to a subscriber message, a publisher
 * message and a subscriber message whose field has rule lookup turned off. The field holding the
 * rules is kept in m_ruled so the registry entry can be reset after each test.
 */
package com.talnoro.a3.a3utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleMatchingContexts;
import com.talnoro.type.NativeTypes;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A stub's messages built from a schema get the actions of the data model rules of their fields. */
class DataModelSchemaRulesMessageFieldNodeSettingsTest {

	/**
	 * Set on every root by message(), so all three messages in the test share one schema name.
	 */
	private static final String SCHEMA = "datamodel.rules.test.schema";

	/**
	 * The registry is a singleton shared by all tests, so the field given rules here must be
	 * remembered for removeRules to reset.
	 */
	private MessageFieldNode m_ruled;

	/**
	 * Makes the root a message named "order" with the shared schema and the given field as its
	 * only child. It returns the root so a caller can reach the field again through getChild.
	 */
	private static MessageFieldNode message(final MessageFieldNode root, final MessageFieldNode field) {
		root.setName("order");
		root.setType(NativeTypes.MESSAGE.getInstance());
		root.setSchemaName(SCHEMA);
		root.addChild(field);
		return root;
	}

	@AfterEach
	void removeRules() {
		// Runs after each test and sets the rule on the remembered field to null, so the singleton
		// registry does not carry rules into other tests.
		RuleCacheRegistry.getInstance().setRuleOnPayload(m_ruled, null);
	}

	@Test
	void receivedFieldsStoreTheEntityValueAndSentFieldsGiveIt() {
		final MessageFieldNode received = SubscriberMessageFieldNodes.create("id", "1", NativeTypes.STRING.getInstance());
		message(SubscriberMessageFieldNodes.create(), received);
		m_ruled = received;
		final CopyStoreAction store = new CopyStoreAction();
		store.setTagName("DATAMODEL/Order/id");
		// The in rule stores the field's value under the tag "DATAMODEL/Order/id". The out rule
		// gives the field that tag's value back through the expression "%%DATAMODEL/Order/id%%".
		final Rule in = new Rule(RuleMatchingContexts.STATIC_VAPP_IN.asSet());
		in.setFieldActionGroup(Arrays.<FieldAction>asList(store));
		final ValueAction value = new ValueAction();
		value.setExpression("%%DATAMODEL/Order/id%%");
		final Rule out = new Rule(RuleMatchingContexts.STATIC_VAPP_OUT.asSet());
		out.setFieldActionGroup(Arrays.<FieldAction>asList(value));
		// Both rules go on the same payload field. The assertions below show the subscriber field
		// ends up with the store action and the publisher field with the value action.
		RuleCacheRegistry.getInstance().setRuleOnPayload(received, in);
		RuleCacheRegistry.getInstance().setRuleOnPayload(received, out);

		// Same name, value and type as the received field, but built by MessageFieldNodes rather
		// than SubscriberMessageFieldNodes.
		final MessageFieldNode sent = MessageFieldNodes.create("id", "1", NativeTypes.STRING.getInstance());
		message(MessageFieldNodes.create(), sent);
		final MessageFieldNode untouched = SubscriberMessageFieldNodes.create("id", "1", NativeTypes.STRING.getInstance());
		// This message's only field has rule lookup turned off, so it must come out with no
		// copy-store action.
		message(SubscriberMessageFieldNodes.create(), untouched).getChild(0).setRuleLookupEnabled(false);
		final DataModelSchemaRulesMessageFieldNodeSettings settings = new DataModelSchemaRulesMessageFieldNodeSettings(
				com.talnoro.schema.mapping.MessageFieldNodeSettings.NONE);

		// Settings are applied to each root, the parent of the field, not to the field itself.
		settings.applySettingsInitially(received.getParent());
		settings.applySettingsInitially(sent.getParent());
		settings.applySettingsInitially(untouched.getParent());

		assertEquals("DATAMODEL/Order/id", ((CopyStoreAction) received.getFieldActionGroup().get(0)).getTagName());
		// The action is checked by identity, so the received field must hold a copy of the store
		// action rather than the instance registered on the rule.
		assertNotSame(store, received.getFieldActionGroup().get(0), "each message gets its own copy of the rule's actions");
		assertEquals("%%DATAMODEL/Order/id%%", ((ValueAction) sent.getFieldActionGroup().get(0)).getExpression());
		assertTrue(untouched.getFieldActionGroup().asList().stream().noneMatch(CopyStoreAction.class::isInstance), "rule lookup turned off");
	}
}
