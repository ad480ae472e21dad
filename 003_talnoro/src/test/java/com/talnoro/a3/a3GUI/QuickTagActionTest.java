package com.talnoro.a3.a3GUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.gui.SubscribeQuickTagAction;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;

/**
 * Quick tagging from a message tree, through the subscriber's quick tag action: each field gets a
 * tag of its own and an action that uses it.
 */
class QuickTagActionTest {

	private final TagDataStore store = new DefaultTagDataStore();

	@Test
	void storeModeStoresEachFieldInANewTagOfItsName() {
		final MessageFieldNode first = MessageFieldNodes.create("id", "7", NativeTypes.STRING.getInstance());
		final MessageFieldNode second = MessageFieldNodes.create("id", "8", NativeTypes.STRING.getInstance());
		final SubscribeQuickTagAction action = new SubscribeQuickTagAction(store, null);
		action.setQuickTagActionContents(3);

		action.doQuickTagAction(List.of(first, second), false);

		assertEquals("id", ((CopyStoreAction) first.getFieldActionGroup().getFirst()).getTagName());
		assertEquals("id1", ((CopyStoreAction) second.getFieldActionGroup().getFirst()).getTagName());
		assertTrue(store.contains("id") && store.contains("id1"));
	}

	@Test
	void primaryModeReplacesTheFieldsCheckWithOneReadingTheTag() {
		final MessageFieldNode field = MessageFieldNodes.create("id", "7", NativeTypes.STRING.getInstance());
		final FieldActionGroup group = new FieldActionGroup();
		final EqualityAction old = new EqualityAction();
		old.setValue("7");
		group.add(old);
		field.setFieldActionGroup(group);
		final SubscribeQuickTagAction action = new SubscribeQuickTagAction(store, null);
		action.setQuickTagActionContents(1);

		action.doQuickTagAction(List.of(field, MessageFieldNodes.create("other", "x", NativeTypes.STRING.getInstance())), false);

		assertEquals(1, field.getFieldActionGroup().size());
		final FieldAction check = field.getFieldActionGroup().getFirst();
		assertEquals("%%id%%", ((EqualityAction) check).getValue());
	}
}
