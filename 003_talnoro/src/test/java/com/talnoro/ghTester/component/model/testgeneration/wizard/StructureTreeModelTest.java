/*
 * Builds a root holding one order message that has a single string field, wraps it in the wizard's
 * structure tree model and counts structure-change events across a change of filter.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.schema.AssocDef;
import com.talnoro.type.NativeTypes;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.jupiter.api.Test;

/** The wizard's tree is told of a filter change that hides fields below the root's children. */
class StructureTreeModelTest {

	@Test
	void filterChangeBelowTheRootsChildrenTellsTheTree() {
		final MessageFieldNode root = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
		final MessageFieldNode order = MessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
		order.setAssocDef(new AssocDef());
		order.addChild(MessageFieldNodes.create("id", "1", NativeTypes.STRING.getInstance()));
		root.addChild(order);
		final StructureTreeModel model = new StructureTreeModel(root, true);
		// Set before the listener is registered, so the change from this first filter is not
		// counted.
		model.setFilter(node -> true);
		final AtomicInteger changes = new AtomicInteger();
		model.addTreeModelListener(new TreeModelListener() {
			public void treeStructureChanged(TreeModelEvent e) {
				changes.incrementAndGet();
			}

			public void treeNodesChanged(TreeModelEvent e) {
			}

			public void treeNodesInserted(TreeModelEvent e) {
			}

			public void treeNodesRemoved(TreeModelEvent e) {
			}
		});

		// Keeps message nodes only, so order stays visible under the root and its string field id
		// is hidden, one level below the root's children.
		model.setFilter(node -> node.isMessage());

		// The root still shows the order.
		assertEquals(1, model.getChildCount(root));
		// The order no longer shows its id field.
		assertEquals(0, model.getChildCount(order));
		// Exactly one structure-change event comes from the second filter.
		assertEquals(1, changes.get());
	}
}
