package com.talnoro.a3.a3GUI;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionType;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;

/**
 * The message editor's model and tree: edits reach the message, and the tree opens to the level
 * asked. Headless: no window is shown.
 */
class MessageEditorModelTest {

	private final TagDataStore store = new DefaultTagDataStore();
	private final MessageFieldNode root = MessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
	private final MessageFieldNode customer = MessageFieldNodes.create("customer", NativeTypes.MESSAGE.getInstance());
	private final MessageFieldNode address = MessageFieldNodes.create("address", NativeTypes.MESSAGE.getInstance());
	private final MessageFieldNode street = MessageFieldNodes.create("street", "Main St", NativeTypes.STRING.getInstance());

	MessageEditorModelTest() {
		root.addChild(customer);
		customer.addChild(address);
		address.addChild(street);
	}

	@Test
	void valueEditedThroughTheModelChangesTheMessageAndIsAnnounced() {
		final MessageModel model = new MessageModel(root, store);
		final List<TreeModelEvent> changes = new ArrayList<TreeModelEvent>();
		model.addTreeModelListener(new Recorder(changes));
		final int valueColumn = model.indexOfColumn(MessageModelColumns.COLUMN_VALUE);

		assertTrue(model.isCellEditable(street, valueColumn));
		model.setValueAt("High St", street, valueColumn);

		assertEquals("High St", root.getChild(0).getChild(0).getChild(0).getExpression());
		assertEquals("High St", model.getValueAt(street, valueColumn));
		assertEquals(1, changes.size());
		assertArrayEquals(new Object[] { root, customer, address }, changes.get(0).getPath());
		assertArrayEquals(new int[] { 0 }, changes.get(0).getChildIndices());
	}

	@Test
	void onlyLeavesTakeAValueInTheTable() {
		final MessageModel model = new MessageModel(root, store);
		final int valueColumn = model.indexOfColumn(MessageModelColumns.COLUMN_VALUE);
		assertFalse(model.isCellEditable(address, valueColumn));
		model.setValueAt("x", street, model.indexOfColumn(MessageModelColumns.COLUMN_TYPE));
		assertEquals("Main St", street.getExpression());
	}

	@Test
	void removingANodeTakesItOutOfTheMessage() {
		final MessageModel model = new MessageModel(root, store);
		final List<TreeModelEvent> changes = new ArrayList<TreeModelEvent>();
		model.addTreeModelListener(new Recorder(changes));
		model.removeNodeFromParent(address);
		assertEquals(0, customer.getChildCount());
		assertArrayEquals(new Object[] { root, customer }, changes.get(0).getPath());
	}

	@Test
	void treeOpensToTheExpansionLevel() {
		assertEquals(2, tree(1).getTree().getRowCount());
		final MessageTree two = tree(2);
		assertEquals(3, two.getTree().getRowCount());
		assertTrue(two.getTree().isExpanded(new TreePath(new Object[] { root, customer })));
		assertFalse(two.getTree().isExpanded(new TreePath(new Object[] { root, customer, address })));
		assertEquals(4, tree(-1).getTree().getRowCount());
		assertSame(street, tree(-1).getNodeAtRow(3));
	}

	@Test
	void treeStateSurvivesARebuildOfTheTree() {
		final MessageFieldNode second = MessageFieldNodes.create("address", NativeTypes.MESSAGE.getInstance());
		second.addChild(MessageFieldNodes.create("street", "Side St", NativeTypes.STRING.getInstance()));
		customer.addChild(second);
		final MessageTree before = tree(-1);
		assertTrue(before.selectInternalPath("order/customer/address[1]/street"));
		assertSame(second.getChild(0), before.getSelectedNode());

		final MessageTree after = tree(1);
		after.restoreInternalState(before.serialiseInternalState());
		assertSame(second.getChild(0), after.getSelectedNode());
		assertTrue(after.getTree().isExpanded(new TreePath(new Object[] { root, customer, address })));
		assertFalse(after.selectInternalPath("order/customer/address[2]"));
	}

	@Test
	void nodeActionsMoveAndClearFields() throws Exception {
		final MessageFieldNode phone = MessageFieldNodes.create("phone", "123", NativeTypes.STRING.getInstance());
		customer.addChild(phone);
		final MessageTree tree = tree(-1);
		final MessageTreeNodeActionFactory actions = new MessageTreeNodeActionFactory(tree);

		final NodeActionEvent up = new NodeActionEvent(phone, new NodeAction(NodeActionType.MOVE_UP), -1);
		// on the event thread, as a menu runs it, and once the table has taken in the tree's change
		SwingUtilities.invokeAndWait(() -> actions.getNodeActionListener(up).actionPerformed(up));
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(List.of(phone, address), customer.getChildrenRO());
		assertSame(phone, tree.getSelectedNode());
		actions.getNodeActionListener(up).actionPerformed(up);
		assertEquals(List.of(phone, address), customer.getChildrenRO());

		final NodeActionEvent clear = new NodeActionEvent(phone, new NodeAction(NodeActionType.CLEAR_CONTENTS), -1);
		actions.getNodeActionListener(clear).actionPerformed(clear);
		assertEquals("", phone.getExpression());
		assertNull(actions.getNodeActionListener(new NodeActionEvent(phone, new NodeAction(NodeActionType.QUICK_TAG), -1)));
	}

	@Test
	void popupMenuOffersWhatTheTreeAllowsAndCarriesItOut() {
		final MessageTree tree = tree(-1);
		tree.setActionState(street);
		final JPopupMenu popup = tree.getActionHandler().getPopupMenu(tree, street, true,
				event -> new MessageTreeNodeActionFactory(tree).getNodeActionListener(event).actionPerformed(event), tree.getTree());

		assertFalse(item(popup, NodeActionType.ADD_CHILD).isEnabled());
		final JMenuItem delete = item(popup, NodeActionType.DELETE);
		assertTrue(delete.isEnabled());
		delete.doClick();
		assertEquals(0, address.getChildCount());
	}

	private static JMenuItem item(JPopupMenu popup, NodeActionType type) {
		for (final Component c : popup.getComponents()) {
			if (c instanceof JMenuItem && type.toString().equals(((JMenuItem) c).getText())) {
				return (JMenuItem) c;
			}
		}
		throw new AssertionError("no entry " + type);
	}

	@Test
	void fieldEditorChangesTheNodeItEditsAndRunsThePostEditProcessor() {
		final List<MessageFieldNode> visited = new ArrayList<MessageFieldNode>();
		final MessageTree tree = new MessageTree(new MessageModel(root, store), null, new PostEditProcessor() {
			@Override
			public void visit(Component parent, MessageFieldNode node, TagDataStore dataStore) {
				visited.add(node);
			}
		}, null, store, null, null, null, null, level(-1), null);
		final List<TreeModelEvent> changes = new ArrayList<TreeModelEvent>();
		tree.getMessageModel().addTreeModelListener(new Recorder(changes));

		assertTrue(tree.commitEdit(new ValueEditor(street, "Mill Lane", true)));
		assertEquals("Mill Lane", street.getExpression());
		assertEquals(List.of(street), visited);
		assertEquals(1, changes.size());

		assertFalse(tree.commitEdit(new ValueEditor(street, "refused", false)));
		assertEquals("Mill Lane", street.getExpression());
		assertEquals(1, visited.size());
	}

	@Test
	void panelTellsItsListenersWhenTheMessageChanges() {
		final MessageEditorPanel panel = new MessageEditorPanel(null, null, null, store, null, null, level(1), null, null, null);
		final int[] told = new int[1];
		panel.addMessageEditorPanelListener(() -> told[0]++);
		final MessageModel model = new MessageModel(root, store);
		panel.setMessageModel(model);
		assertSame(model, panel.getTree().getMessageModel());
		model.setValueAt("Elm Row", street, model.indexOfColumn(MessageModelColumns.COLUMN_VALUE));
		assertEquals(2, told[0]);
		assertNull(panel.getTree().getSelectedNode());
	}

	private MessageTree tree(int depth) {
		return new MessageTree(new MessageModel(root, store), null, PostEditProcessor.NONE, null, store, null, null, null, null,
				level(depth), null);
	}

	private static MessageExpansionLevel level(int depth) {
		return () -> depth;
	}

	private static final class ValueEditor implements FieldEditor<MessageFieldNode> {
		private MessageFieldNode node;
		private final String value;
		private final boolean valid;

		ValueEditor(MessageFieldNode node, String value, boolean valid) {
			this.node = node;
			this.value = value;
			this.valid = valid;
		}

		public JComponent getComponent() {
			return new JPanel();
		}

		public void setMessageFieldNode(MessageFieldNode n) {
			node = n;
		}

		public MessageFieldNode getMessageFieldNode() {
			return node;
		}

		public boolean stopEditing() {
			if (valid) {
				node.setExpression(value, node.getType());
			}
			return valid;
		}

		public void cancelEditing() {
		}
	}

	private static final class Recorder implements TreeModelListener {
		private final List<TreeModelEvent> events;

		Recorder(List<TreeModelEvent> events) {
			this.events = events;
		}

		public void treeNodesChanged(TreeModelEvent e) {
			events.add(e);
		}

		public void treeNodesInserted(TreeModelEvent e) {
			events.add(e);
		}

		public void treeNodesRemoved(TreeModelEvent e) {
			events.add(e);
		}

		public void treeStructureChanged(TreeModelEvent e) {
			events.add(e);
		}
	}
}
