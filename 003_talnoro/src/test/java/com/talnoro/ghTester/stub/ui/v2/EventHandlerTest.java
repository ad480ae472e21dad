/*
 * Builds event handlers whose activity tree is fixed by overriding its getter. It then checks the
 * business logic action derived from trees with one child each, from a missing tree, and from a
 * value set explicitly.
 */
package com.talnoro.ghTester.stub.ui.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.talnoro.ghTester.datamodel.runtime.action.DataModelActionDefinition;
import com.talnoro.ghTester.datamodel.runtime.action.DataModelActionType;
import com.talnoro.ghTester.gui.MapperActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeFactory;
import com.talnoro.ghTester.gui.TestNodeImpl;

/**
 * A stub event's business logic is read from its activity tree: a data model action first gives
 * create, update or delete; a disabled action gives none; anything else is other logic.
 */
class EventHandlerTest {

	private static EventHandler handlerOver(final TestNode root) {
		// Overriding the getter makes the tree passed in the one the handler reads.
		return new EventHandler(null) {
			@Override
			public TestNode getActivityTreeRoot() {
				return root;
			}
		};
	}

	private static TestNode root() {
		return new TestNodeImpl(null, TestNodeFactory.ACTION);
	}

	/**
	 * The definition's root node is what is added under the tree, so the type set here is what the
	 * handler finds on that child.
	 */
	private static DataModelActionDefinition dataModelAction(final DataModelActionType type) {
		final DataModelActionDefinition action = new DataModelActionDefinition(null);
		action.getProperties().setType(type);
		return action;
	}

	@Test
	void theBusinessLogicIsReadFromTheActivityTree() {
		// Each case starts from a fresh root, so no earlier child stays in a later tree.
		final TestNode insert = root();
		insert.addChild(dataModelAction(DataModelActionType.INSERT).getRoot());
		assertEquals(BusinessLogicAction.CREATE, handlerOver(insert).getBusinessLogicAction());

		final TestNode upsert = root();
		upsert.addChild(dataModelAction(DataModelActionType.UPSERT).getRoot());
		assertEquals(BusinessLogicAction.UPDATE, handlerOver(upsert).getBusinessLogicAction());

		final TestNode delete = root();
		delete.addChild(dataModelAction(DataModelActionType.DELETE).getRoot());
		assertEquals(BusinessLogicAction.DELETE, handlerOver(delete).getBusinessLogicAction());

		final TestNode disabled = root();
		final MapperActionDefinition mapper = new MapperActionDefinition(null);
		mapper.setEnabled(false);
		disabled.addChild(mapper.getRoot());
		assertEquals(BusinessLogicAction.NONE, handlerOver(disabled).getBusinessLogicAction());

		final TestNode enabled = root();
		enabled.addChild(new MapperActionDefinition(null).getRoot());
		assertEquals(BusinessLogicAction.OTHER, handlerOver(enabled).getBusinessLogicAction());
		// With no tree at all, the result is OTHER, not NONE.
		assertEquals(BusinessLogicAction.OTHER, handlerOver(null).getBusinessLogicAction());

		final EventHandler chosen = handlerOver(insert);
		// This handler's tree holds an insert, which alone gives CREATE, so the assertion shows
		// that the set value wins.
		chosen.setBusinessLogicAction(BusinessLogicAction.NONE);
		assertEquals(BusinessLogicAction.NONE, chosen.getBusinessLogicAction(), "a choice made overrides the tree");
	}
}
