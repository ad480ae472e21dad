/*
 * Builds the comparator's header and body models with
 * MessageComparisonModels.buildComparisonModels, using an expected order message and a received
 * one. It then checks the statistics and the order in which quick fixes take effect. order() gives
 * a root with an order child holding id and status. compare() sets message validation on the upper
 * nodes and compares against a received status of CLOSED. SlowEquality's static latches hold one
 * validation on a background thread.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.type.NativeTypes;

/** The comparator's models: an expected message merged with the one received, as the comparator window shows them. */
class MessageComparisonModelsTest {

	private static MessageFieldNode order(final String status) {
		final MessageFieldNode root = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
		final MessageFieldNode order = MessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
		root.addChild(order);
		order.addChild(MessageFieldNodes.create("id", "A-17", NativeTypes.STRING.getInstance()));
		order.addChild(MessageFieldNodes.create("status", status, NativeTypes.STRING.getInstance()));
		return root;
	}

	/** Compares the expected order with a received one whose status is CLOSED. */
	private static MessageComparisonModels compare(final MessageFieldNode expected) {
		// as in the program's expected messages, the fields above carry the message validation; a field without one is not compared
		expected.getFieldActionGroup().add(new MessageValidateAction());
		expected.getChild(0).getFieldActionGroup().add(new MessageValidateAction());
		final ProjectDefinition definition = ProjectDefinition.createNew();
		// The Project proxy answers getProjectDefinition with the fresh definition and every other
		// method with null.
		final Project project = (Project) Proxy.newProxyInstance(MessageComparisonModelsTest.class.getClassLoader(), new Class<?>[] { Project.class },
				(proxy, method, args) -> "getProjectDefinition".equals(method.getName()) ? definition : null);
		// Both header roots are empty messages, so the header model has nothing to compare.
		return MessageComparisonModels.buildComparisonModels(MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance()),
				expected, MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance()), order("CLOSED"),
				new DefaultFieldActionProcessingContext(new DefaultTagDataStore()), project, FieldActionCategory.VALIDATE, false);
	}

	/** An equality check that, once armed, waits to be released: a validation that takes its time. */
	private static final class SlowEquality extends EqualityAction {
		/**
		 * Static fields, so the test and every copy that cloneAction makes share the same flag and
		 * latches. The flag is volatile so the background thread sees it once it is set.
		 */
		static volatile boolean armed;
		/**
		 * Counted down when an armed check starts, which tells the test that the first fix's
		 * background work has reached it.
		 */
		static final CountDownLatch entered = new CountDownLatch(1);
		/**
		 * Holds each armed check until the test counts it down. A one-count latch stays open after
		 * that, so later checks pass straight through.
		 */
		static final CountDownLatch released = new CountDownLatch(1);

		@Override
		public void process(final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {
			if (armed) {
				entered.countDown();
				try {
					released.await();
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			super.process(context, result, sourceNode, inputNode);
		}

		@Override
		public FieldAction cloneAction() {
			// Copying into a new SlowEquality means a cloned check still waits while armed.
			return copyTo(new SlowEquality());
		}
	}

	@Test
	void aQuickFixWaitsForTheResultsOfTheOneBefore() throws Exception {
		final MessageFieldNode expected = order("OPEN");
		final SlowEquality equality = new SlowEquality();
		equality.setExpression("OPEN");
		expected.getChild(0).getChild(1).getFieldActionGroup().add(equality);
		final ComparisonModel body = compare(expected).getBodyModel();
		// Child 0 of the body root is the merged order node, and its child 1 is the status field.
		final MergedMessageNode status = (MergedMessageNode) body.getRoot().getChild(0).getChild(1);
		final MessageFieldNode expectedStatus = status.getLeftData().getMessageFieldNode();

		// Armed only now, so building the models above ran the check without waiting.
		SlowEquality.armed = true;
		// the first fix's results are worked out in the background, where the slow check holds them
		body.repairCommandPerformed(QuickFixEvent.createFieldEvent(status.getQualifiedNodePath(), expectedStatus,
				RepairCommandEventType.get(RepairCommandEventType.TYPE.DISABLE_FIELD_VALIDATION), "first", null, null));
		// Waits up to 10 seconds for the first fix's check to block, so the second fix is sent
		// while that work is still in progress.
		assertTrue(SlowEquality.entered.await(10, TimeUnit.SECONDS));
		// Sent from its own thread: if it waits for the first fix, it must not block the test
		// thread, which later has to release the latch.
		final Thread second = new Thread(() -> body.repairCommandPerformed(QuickFixEvent.createFieldEvent(status.getQualifiedNodePath(),
				MessageFieldNodes.create("status", "CLOSED", NativeTypes.STRING.getInstance()),
				RepairCommandEventType.get(RepairCommandEventType.TYPE.OVERWRITE_EXPECTED_FIELD), "second", null, null)));
		second.start();
		try {
			// Gives the second fix half a second. An unchanged OPEN afterwards shows that it has
			// not yet been applied.
			second.join(500);
			assertEquals("OPEN", expectedStatus.getExpression(), "the expected message is changed while the first fix's results are worked out");
		} finally {
			// Released in finally, so the background check is not left blocked if the assertion
			// fails.
			SlowEquality.released.countDown();
		}
		second.join(10000);
		assertEquals("CLOSED", expectedStatus.getExpression());
	}

	@Test
	void aWrongValueIsAModifiedFieldOfTheBodyAndPutsItsPathInError() {
		final MessageFieldNode expected = order("OPEN");
		final EqualityAction equality = new EqualityAction();
		equality.setExpression("OPEN");
		expected.getChild(0).getChild(1).getFieldActionGroup().add(equality);

		final MessageComparisonModels models = compare(expected);

		final ComparatorStatistics body = models.getBodyModel().getComparatorStatistics();
		// Only status differs, with OPEN expected against CLOSED received. That gives one modified
		// field and no added or removed ones.
		assertEquals(1, body.getModifiedTotal());
		assertEquals(0, body.getAddedTotal() + body.getRemovedTotal());
		assertTrue(models.getBodyModel().getRoot().getState().isInErrorPath());
		assertEquals(0, models.getHeaderModel().getComparatorStatistics().getChangedTotal());
	}
}
