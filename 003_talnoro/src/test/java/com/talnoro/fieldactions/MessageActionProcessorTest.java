/*
 * Tests MessageActionProcessor and its helpers on a small tree: an unnamed root, an order node,
 * and under it id and status fields. Field actions are attached to nodes of an expected tree, the
 * tree is compiled, and the result is run against a received tree. The checks count results by
 * level and read back the tags that store actions wrote. Other tests cover repeating nodes, a
 * filter-only phase, publishing values onto a copy with the store pass run separately, structural
 * validation with its ignore options, and how a FilterActionProcessor turns a walk into an
 * outcome.
 */
package com.talnoro.fieldactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.talnoro.a3.a3utils.MFNModifications;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageCompilationUtils.MessageCompilationResults;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.path.FilterMatcher;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.type.NativeTypes;

/** Field actions of an expected message run against a received one, as a subscriber's validation runs them. */
class MessageActionProcessorTest {

	/**
	 * Builds a leaf field of string type.
	 */
	private static MessageFieldNode field(final String name, final String value) {
		return MessageFieldNodes.create(name, value, NativeTypes.STRING.getInstance());
	}

	/**
	 * Child 0 of the root is the order node; the order's child 0 is id and child 1 is status, the
	 * indexes used throughout. A null status leaves that field out.
	 */
	private static MessageFieldNode order(final String id, final String status) {
		final MessageFieldNode root = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
		final MessageFieldNode order = MessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
		root.addChild(order);
		order.addChild(field("id", id));
		if (status != null) {
			order.addChild(field("status", status));
		}
		return root;
	}

	/** An expected order whose status must be OPEN and whose id is stored into the tag orderId. */
	private static MessageFieldNode expectedOrder() {
		// The expected id is null, so the store action takes its value from the received message.
		final MessageFieldNode expected = order(null, "OPEN");
		final EqualityAction equality = new EqualityAction();
		equality.setExpression("OPEN");
		expected.getChild(0).getChild(1).getFieldActionGroup().add(equality);
		final CopyStoreAction store = new CopyStoreAction();
		store.setTagName("orderId");
		expected.getChild(0).getChild(0).getFieldActionGroup().add(store);
		return expected;
	}

	private static ActionResultList validate(final MessageFieldNode expected, final MessageFieldNode received, final DefaultTagDataStore tags) {
		// Passing every level keeps PASS results too, so passes can be counted.
		final ActionResultList results = new ActionResultList(ResultLevel.values());
		final MessageCompilationResults compiled = MessageCompilationUtils.compileMessage(expected);
		new MessageActionProcessor(expected, received).process(results, new DefaultFieldActionProcessingContext(tags), compiled);
		return results;
	}

	@Test
	void aMatchingMessagePassesAndStoresTheReceivedValue() {
		final DefaultTagDataStore tags = new DefaultTagDataStore();
		final ActionResultList results = validate(expectedOrder(), order("A-17", "OPEN"), tags);
		// The two passes are the status equality and the id store.
		assertEquals(0, results.getStatusCount(ResultLevel.WARNING) + results.getStatusCount(ResultLevel.FATAL));
		assertEquals(2, results.getStatusCount(ResultLevel.PASS));
		// The store copies the received id, A-17, into orderId.
		assertEquals("A-17", tags.getValue("orderId"));
	}

	@Test
	void aWrongValueAndAMissingFieldFailTheValidation() {
		ActionResultList results = validate(expectedOrder(), order("A-17", "CLOSED"), new DefaultTagDataStore());
		assertEquals(1, results.getStatusCount(ResultLevel.WARNING));
		// The equality failure is the last result in the list.
		assertEquals("Expected [OPEN], received [CLOSED]", results.get(results.size() - 1).getMessage());

		results = validate(expectedOrder(), order("A-17", null), new DefaultTagDataStore());
		assertEquals(1, results.getStatusCount(ResultLevel.WARNING));
		// A missing status shows up as a warning whose message names the field.
		assertTrue(results.get(results.size() - 1).getMessage().contains("status"));
	}

	@Test
	void aRepeatingFieldIsCheckedAgainstEveryOccurrenceOnlyWhenResolved() {
		final MessageFieldNode expected = expectedOrder();
		// The order node is marked repeating, and a second order (A-18, CLOSED) is added under the
		// received root.
		expected.getChild(0).setRepeatingNode(true);
		final MessageFieldNode received = order("A-17", "OPEN");
		final MessageFieldNode second = order("A-18", "CLOSED").getChild(0);
		received.addChild(second);

		// Every occurrence is checked, and only the CLOSED order's status fails, giving one
		// warning.
		assertEquals(1, validate(expected, received, new DefaultTagDataStore()).getStatusCount(ResultLevel.WARNING));

		final ActionResultList results = new ActionResultList(ResultLevel.values());
		// processNonRepeating over the same trees records nothing at all, not even the first
		// order's pass.
		new MessageActionProcessor(expected, received).processNonRepeating(results, new DefaultFieldActionProcessingContext(new DefaultTagDataStore()));
		assertTrue(results.isEmpty());
	}

	@Test
	void theFilterPhaseRunsOnlyFilters() {
		final MessageFieldNode expected = expectedOrder();
		// The expected tree has only field actions (equality and store), so the filter phaser
		// finds no enabled action.
		assertFalse(MessageActionProcessorPhasers.containsEnabledAction(MessageActionProcessor.newPhaserForFilter(), expected));
		final EqualityAction filter = new EqualityAction();
		filter.setExpression("A-17");
		// Filter actions live in their own group on the node, separate from its field action
		// group.
		expected.getChild(0).getChild(0).getFilterActionGroup().add(filter);
		assertTrue(MessageActionProcessorPhasers.containsEnabledAction(MessageActionProcessor.newPhaserForFilter(), expected));

		final DefaultTagDataStore tags = new DefaultTagDataStore();
		final ActionResultList results = new ActionResultList(ResultLevel.values());
		// Only the filter runs: A-17 against A-18 gives one warning, and the store in the field
		// group never runs, so orderId stays unset. Empty compilation results are enough here.
		new MessageActionProcessor(expected, order("A-18", "CLOSED"), MessageActionProcessor.newPhaserForFilter())
				.process(results, new DefaultFieldActionProcessingContext(tags), new MessageCompilationResults());
		assertEquals(1, results.size());
		assertEquals(ResultLevel.WARNING, results.get(0).getStatus());
		assertFalse(tags.contains("orderId"));
	}

	@Test
	void aPublishedMessageGetsItsValuesOnACopyAndStoresRunInTheirOwnPass() {
		final MessageFieldNode message = order("", "OPEN");
		final ValueAction value = new ValueAction();
		// With tags enabled, %%nextId%% resolves to B-2 from the tag store.
		value.setExpression("%%nextId%%");
		value.setUseTags(true);
		final MessageFieldNode id = message.getChild(0).getChild(0);
		id.getFieldActionGroup().add(value);
		final CopyStoreAction store = new CopyStoreAction();
		store.setTagName("sentStatus");
		message.getChild(0).getChild(1).getFieldActionGroup().add(store);
		final MessageFieldNode note = field("note", "x");
		// An optional field whose value action sets an empty expression; the copy records it as
		// removed.
		note.setOptional(true);
		final ValueAction empty = new ValueAction();
		empty.setExpression("");
		note.getFieldActionGroup().add(empty);
		message.getChild(0).addChild(note);

		final DefaultTagDataStore tags = new DefaultTagDataStore();
		tags.newValue("nextId", null, "B-2");
		final ActionResultList results = new ActionResultList(ResultLevel.values());
		final MFNModifications modifications = new MFNModifications();
		// The int array names categories left out of this pass: with STORE listed, the value
		// action runs and the store does not.
		final MessageFieldNode sent = MessageProcessingUtils.processFieldActions(message, new DefaultFieldActionProcessingContext(tags), null, results,
				new int[] { FieldActionCategory.STORE.getOuterType() }, MessageCompilationUtils.compileMessage(message), modifications);

		// The actions work on a returned copy, so the source tree keeps its empty id.
		assertNotSame(message, sent);
		assertEquals("B-2", sent.getChild(0).getChild(0).getValue());
		assertEquals("", id.getValue());
		assertTrue(modifications.isRemoved(sent.getChild(0).getChild(2)));
		assertFalse(tags.contains("sentStatus"));
		// A path built with NameProvider.IDENTITY resolves back to the same node in the copy.
		assertSame(sent.getChild(0).getChild(0), MessageProcessingUtils.getNodeFromPath(MessageProcessingUtils.getPath(sent.getChild(0).getChild(0), NameProvider.IDENTITY), sent));

		// Here VALUE and VALIDATE are left out, so only the store runs and saves the status, OPEN.
		MessageProcessingUtils.processFieldActions(message, new DefaultFieldActionProcessingContext(tags), null, results,
				new int[] { FieldActionCategory.VALUE.getOuterType(), FieldActionCategory.VALIDATE.getOuterType() }, MessageCompilationUtils.compileMessage(message), modifications);
		assertEquals("OPEN", tags.getValue("sentStatus"));
	}

	@Test
	void aMessageValidationReportsExtraAndReorderedFieldsUnlessIgnored() {
		final MessageFieldNode expected = order("A-17", "OPEN");
		// The registry is expected to build a MessageValidateAction for these arguments, and the
		// cast relies on that.
		final MessageValidateAction structure = (MessageValidateAction) FieldActionRegistry.create(1, "101");
		expected.getChild(0).getFieldActionGroup().add(structure);
		final MessageFieldNode received = order("A-17", "OPEN");
		// The extra field goes in at index 0, ahead of id.
		received.getChild(0).addChild(field("extra", "1"), 0);

		ActionResultList results = validate(expected, received, new DefaultTagDataStore());
		assertEquals("Field [extra] is not expected", results.get(0).getMessage());

		structure.setIgnoreExtraFields(true);
		// Received order was [extra, id, status]; removing index 1 takes id and appending it gives
		// [extra, status, id]. With extra ignored, status before id breaks the expected order.
		received.getChild(0).addChild(received.getChild(0).removeChild(1));
		results = validate(expected, received, new DefaultTagDataStore());
		assertEquals("Fields are not in the expected order", results.get(0).getMessage());

		structure.setAnyFieldOrder(true);
		// Once any order is also allowed, the structure check passes.
		assertEquals(ResultLevel.PASS, validate(expected, received, new DefaultTagDataStore()).get(0).getStatus());
	}

	@Test
	void aFilterRejectsAMessageWithAnotherValueOrWithoutTheField() {
		final MessageFieldNode expected = order(null, "OPEN");
		final EqualityAction filter = new EqualityAction();
		filter.setExpression("OPEN");
		expected.getChild(0).getChild(1).getFilterActionGroup().add(filter);
		// The matcher and the processor share one phaser so they agree on which actions are
		// filters.
		final MessageActionProcessorPhaser phaser = MessageActionProcessor.newPhaserForFilter();
		final FilterActionProcessor.WalkController<String> controller = new FilterActionProcessor.WalkController<String>() {
			@Override
			public String onMissing(final MessageFieldNode missing) {
				return "missing " + missing.getName();
			}

			@Override
			public String onResult(final ActionResultCollection resultSet) {
				// Returning null means the message is accepted.
				return resultSet.getStatusCount(ResultLevel.WARNING) > 0 ? "rejected" : null;
			}
		};
		final FilterActionProcessor<String> processor = new FilterActionProcessor<>(FilterMatcher.matcher(expected, phaser), phaser, controller);
		final DefaultFieldActionProcessingContext context = new DefaultFieldActionProcessingContext(new DefaultTagDataStore());

		// OPEN matches (null), CLOSED is rejected, and a message without status reports the
		// missing field by name.
		assertEquals(null, processor.process(new ActionResultList(ResultLevel.values()), context, order("A-17", "OPEN")));
		assertEquals("rejected", processor.process(new ActionResultList(ResultLevel.values()), context, order("A-17", "CLOSED")));
		assertEquals("missing status", processor.process(new ActionResultList(ResultLevel.values()), context, order("A-17", null)));
	}
}
