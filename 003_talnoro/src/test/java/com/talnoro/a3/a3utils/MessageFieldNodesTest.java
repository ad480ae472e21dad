/*
 * Covers four rules of the message field node tree. getTagValuesNow copies from a tag store only
 * the tags that enabled actions read. MessageFormatterManager gives a first-child payload mediator
 * for a registered schema source. ActionsToXPath collapses a node's own enabled actions but
 * refuses once a field below it has one. getPrimaryAction picks the first action of a node's
 * primary category. The expecting helper builds the equality actions most checks use.
 */
package com.talnoro.a3.a3utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import com.talnoro.a3.a3utils.fieldexpander.CollapsedActions;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.schema.SchemaType;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;

import org.junit.jupiter.api.Test;

/** The node tree rules that validation logs, formatters' payloads and stub case compilation rest on. */
class MessageFieldNodesTest {

	/**
	 * Builds an equality action with the given expression. It serves both for tag references such
	 * as "%%expectedId%%" and for plain values such as "1".
	 */
	private static EqualityAction expecting(final String expression) {
		final EqualityAction action = new EqualityAction();
		action.setExpression(expression);
		return action;
	}

	@Test
	void tagValuesNowHoldOnlyTheTagsThatEnabledActionsOfTheOuterTypesRead() {
		final MessageFieldNode body = MessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
		final MessageFieldNode id = MessageFieldNodes.create("id", "1", NativeTypes.STRING.getInstance());
		id.getFieldActionGroup().add(expecting("%%expectedId%%"));
		// Refers to the tag "other", which the store also holds. Because the action is disabled,
		// that tag must not reach the result.
		final EqualityAction disabled = expecting("%%other%%");
		disabled.setEnabled(false);
		id.getFieldActionGroup().add(disabled);
		body.addChild(id);
		final TagDataStore store = new DefaultTagDataStore();
		// The tag is created with default "0" and then set to "42". The value check below
		// therefore shows that the current value is copied, not the default.
		store.newValue("expectedId", null, "0");
		store.setValue("expectedId", "42");
		store.newValue("other", null, "x");

		final TagDataStore now = MessageFieldNodes.getTagValuesNow(null, body, store, Collections.singleton(Integer.valueOf(1)));

		// Only expectedId is present, because "other" is read only by the disabled action.
		assertEquals(Collections.singleton("expectedId"), now.getNames());
		assertEquals("42", now.getValue("expectedId"));
		// An empty store holds none of the tags the actions read, so the two-argument overload
		// returns null rather than an empty store.
		assertNull(MessageFieldNodes.getTagValuesNow(body, new DefaultTagDataStore()), "no tag the store holds gives no store");
		// The equality action was added first, so the lookup returns that same instance. No regex
		// action was added, so the regex lookup gives null.
		assertSame(id.getFieldActionGroup().get(0), MessageActionUtils.getActionOfTypeEquality(id));
		assertNull(MessageActionUtils.getActionOfTypeRegex(id));
	}

	@Test
	void payloadOfAFormattersOwnSchemaIsTheFirstChild() {
		// Registers an anonymous schema with formatter id "behaviour" and source id
		// "behaviour.schema". The mediator is looked up by the source id, and null supported types
		// do not stop the lookup.
		MessageFormatterManager.registerMessageSchema(new MessageSchema() {
			public String getMessageFormatterID() {
				return "behaviour";
			}

			public SchemaType[] getSupportedSchemaTypes() {
				return null;
			}

			public String getSchemaSourceID() {
				return "behaviour.schema";
			}
		});
		final MessageFieldNode root = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
		final MessageFieldNode payload = MessageFieldNodes.create("text", NativeTypes.STRING.getInstance());
		root.addChild(payload);

		// The root's only child is the payload, so the mediator returns that exact node.
		assertSame(payload, MessageFormatterManager.getMessagePayloadMediator("behaviour.schema").getPayload(root));
		assertNull(MessageFormatterManager.getMessagePayloadMediator("unknown.schema"));
		// Calling getPayload on the leaf itself shows that a node with no children yields null.
		assertNull(new FirstChildPayloadMediator().getPayload(payload), "a node without children has no payload");
	}

	@Test
	void expandedNodeOfACaseCollapsesOnlyWhenNoFieldBelowItHasAnEnabledAction() {
		final MessageFieldNode xml = MessageFieldNodes.create("xml", NativeTypes.MESSAGE.getInstance());
		final MessageFieldNode field = MessageFieldNodes.create("id", "1", NativeTypes.STRING.getInstance());
		xml.addChild(field);
		final EqualityAction own = expecting("whole");
		// The filter sits on the xml node itself, with no action on the field below, so XPaths can
		// still be generated.
		xml.getFilterActionGroup().add(own);

		assertTrue(ActionsToXPath.canGenerateXPaths(xml));
		// The filter group is cleared after the collapse and the collapsed actions are added back.
		// Finding own again shows that the node's own filter is among the actions the collapse
		// kept.
		final CollapsedActions kept = ActionsToXPath.collapseEnabledActions(xml, new DefaultTagDataStore());
		xml.getFilterActionGroup().clear();
		kept.addCollapsedActionsToNode(xml);
		assertTrue(xml.getFilterActionGroup().contains(own), "the node's own filter is put back after the collapse");

		// One enabled filter on a child is enough to make canGenerateXPaths return false for the
		// parent.
		field.getFilterActionGroup().add(expecting("1"));
		assertFalse(ActionsToXPath.canGenerateXPaths(xml));
	}

	@Test
	void primaryActionOfAGroupIsTheFirstOfTheNodesPrimaryCategory() {
		// A validation node's primary category does not include the copy-store action. With only
		// that store in the group it returns null, and after two equality actions are added it
		// returns the first of them.
		final MessageFieldNode expected = new ValidationMessageFieldNode("id", NativeTypes.STRING.getInstance());
		final FieldActionGroup group = new FieldActionGroup();
		group.add(new CopyStoreAction());
		assertNull(expected.getPrimaryAction(group), "a store is no assertion");
		final EqualityAction equality = expecting("1");
		group.add(equality);
		group.add(expecting("2"));
		assertSame(equality, expected.getPrimaryAction(group));
		// A filter node given the same group also returns the first equality action, not the
		// second.
		assertSame(equality, new FilterMessageFieldNode("id", NativeTypes.STRING.getInstance()).getPrimaryAction(group), "a filter's checks select");
	}
}
