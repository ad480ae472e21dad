package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.type.NativeTypes;

/** Where recorded messages merged by the save wizard are split again. */
class SplitOnFirstExpandedNodesWithSameParentTest {

	@Test
	void expandedNodeUnderALaterChildIsFound() {
		final MessageFieldNode body = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
		final MessageFieldNode header = MessageFieldNodes.create("header", NativeTypes.MESSAGE.getInstance());
		header.addChild(MessageFieldNodes.create("id", NativeTypes.STRING.getInstance()));
		body.addChild(header);
		final MessageFieldNode orders = MessageFieldNodes.create("orders", NativeTypes.MESSAGE.getInstance());
		orders.setFieldExpanderProperties(new FieldExpanderProperties(null, "xml"));
		orders.addChild(MessageFieldNodes.create("order", NativeTypes.STRING.getInstance()));
		orders.addChild(MessageFieldNodes.create("order", NativeTypes.STRING.getInstance()));
		body.addChild(orders);

		assertTrue(SplitOnFirstExpandedNodesWithSameParent.getPathsToSplitAt(body).iterator().hasNext());
	}
}
