package com.talnoro.ghTester.gui.messagecomparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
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

	@Test
	void aWrongValueIsAModifiedFieldOfTheBodyAndPutsItsPathInError() {
		final MessageFieldNode expected = order("OPEN");
		final EqualityAction equality = new EqualityAction();
		equality.setExpression("OPEN");
		expected.getChild(0).getChild(1).getFieldActionGroup().add(equality);
		// as in the program's expected messages, the fields above carry the message validation; a field without one is not compared
		expected.getFieldActionGroup().add(new MessageValidateAction());
		expected.getChild(0).getFieldActionGroup().add(new MessageValidateAction());
		final ProjectDefinition definition = ProjectDefinition.createNew();
		final Project project = (Project) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Project.class },
				(proxy, method, args) -> "getProjectDefinition".equals(method.getName()) ? definition : null);

		final MessageComparisonModels models = MessageComparisonModels.buildComparisonModels(MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance()),
				expected, MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance()), order("CLOSED"),
				new DefaultFieldActionProcessingContext(new DefaultTagDataStore()), project, FieldActionCategory.VALIDATE, false);

		final ComparatorStatistics body = models.getBodyModel().getComparatorStatistics();
		assertEquals(1, body.getModifiedTotal());
		assertEquals(0, body.getAddedTotal() + body.getRemovedTotal());
		assertTrue(models.getBodyModel().getRoot().getState().isInErrorPath());
		assertEquals(0, models.getHeaderModel().getComparatorStatistics().getChangedTotal());
	}
}
