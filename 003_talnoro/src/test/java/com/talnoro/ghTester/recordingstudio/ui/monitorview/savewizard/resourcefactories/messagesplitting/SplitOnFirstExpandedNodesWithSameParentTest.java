package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.ghTester.recordingstudio.model.A3MsgNodeProviderFactory;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageImpl;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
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

	@Test
	void itemsLackingTheSplitPathsShareOneTerminatePointAtTheirCommonAncestor() {
		final List<RecordingStudioWizardItem> items = new ArrayList<>();
		for (final String field : new String[] { "a", "b", "c", "d" }) {
			final MessageFieldNode body = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
			final MessageFieldNode orders = MessageFieldNodes.create("orders", NativeTypes.MESSAGE.getInstance());
			orders.setFieldExpanderProperties(new FieldExpanderProperties(null, "xml"));
			orders.addChild(MessageFieldNodes.create(field, NativeTypes.STRING.getInstance()));
			if (items.isEmpty()) {
				orders.addChild(MessageFieldNodes.create("b", NativeTypes.STRING.getInstance()));
			}
			body.addChild(orders);
			final A3MsgNode<MessageFieldNode> message = new A3MsgNode<>(MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance()), body);
			final RecordingStudioWizardItem item = new RecordingStudioWizardItem(new RecordingStudioEvent(items.size(), 0, "monitor", null, (A3MsgNodeProviderFactory.A3MsgNodeProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { A3MsgNodeProviderFactory.A3MsgNodeProvider.class }, (p, m, a) -> message)), null, items.size(), null, RecordingStudioEvent.TimeProvider.MONITOR);
			item.setGroup(items.size() + 1);
			items.add(item);
		}
		// The first item holds the merged shape: orders with a and b. The items with c and d hold
		// neither, only their parent orders.
		final List<SplitPoint> terminate = new ArrayList<>();
		for (final SplitPoint point : new MessageSplitImpl(new MessageImpl(items.get(0).getMessage(), items)).getSplitPoints()) {
			if (point.getType() == SplitPoint.Type.TERMINATE) {
				terminate.add(point);
			}
		}
		assertEquals(1, terminate.size());
		assertEquals(Set.of(3, 4), terminate.get(0).getMembers().getGroupNumbers());
	}
}
