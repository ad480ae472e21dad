/*
 * Builds an expected "order" with three items and marks rule-cache ignore categories on the second
 * and third. It takes a memento with RuleCacheMementoPartFactory, overwrites the tree with a
 * two-item order through copyOf, then applies the memento. The second item's settings come back on
 * the new second item. The third item has no field to return to, so it is reported as the only
 * warning, naming its path.
 */
package com.talnoro.a3.a3utils.message.repair.memento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheMementoPartFactory;
import com.talnoro.type.NativeTypes;

import java.util.Collection;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

/**
 * An expected message overwritten by the one received, with the settings of its fields kept and
 * put back, as the overwrite repair does (OverwriteMessageRepairHandler.replaceMessage).
 */
class MessageFieldNodeMementoTest {

	/**
	 * Builds a subscriber "order" with one string "item" child per argument, in argument order.
	 */
	private static MessageFieldNode order(final String... items) {
		final MessageFieldNode root = SubscriberMessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
		for (final String item : items) {
			root.addChild(SubscriberMessageFieldNodes.create("item", item, NativeTypes.STRING.getInstance()));
		}
		return root;
	}

	@Test
	void settingsComeBackOnTheSameFieldsAndLostOnesAreWarned() {
		final MessageFieldNode expected = order("a", "b", "c");
		expected.getChild(1).setFieldActionCategoryRuleCacheIgnores(EnumSet.of(FieldActionCategory.VALIDATE));
		expected.getChild(2).setFieldActionCategoryRuleCacheIgnores(EnumSet.of(FieldActionCategory.FILTER));

		final MessageFieldNodeMemento memento = MementoUtils.createMemento(expected, RuleCacheMementoPartFactory.getInstance());
		// copyOf puts in the received items x and y. The assertion confirms the overwrite cleared
		// the ignore settings, so anything present afterwards came from the memento.
		expected.copyOf(order("x", "y"));
		assertTrue(expected.getChild(1).getFieldActionCategoryRuleCacheIgnores().isEmpty(), "the copy dropped the settings");

		memento.apply(expected);

		// The value is still "y", so apply restores settings without bringing back the old values.
		assertEquals("y", expected.getChild(1).getExpression());
		assertEquals(EnumSet.of(FieldActionCategory.VALIDATE), expected.getChild(1).getFieldActionCategoryRuleCacheIgnores());
		final Collection<String> warnings = memento.getWarnings(expected);
		assertEquals(1, warnings.size(), warnings.toString());
		// "item[2]" is the third same-named item counting from zero, the one lost in the copy. The
		// first item had no settings, so it gives no warning.
		assertTrue(warnings.iterator().next().contains("item[2]"), warnings.toString());
	}
}
