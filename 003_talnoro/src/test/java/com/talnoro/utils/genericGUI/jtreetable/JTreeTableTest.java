/*
 * Builds a small tree (root holding a and b, with a holding a1) whose user objects are two-string
 * arrays, and wraps it in NodeModel and a JTreeTable. The tests check that table rows, cell
 * values, edits and selection track the tree's expanded rows. A fresh tree, model and table are
 * made before each test, so expansion state never carries over between tests.
 */
package com.talnoro.utils.genericGUI.jtreetable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The table a JTreeTable shows is the tree's rows: opening and closing nodes, editing cells,
 * model events and the selection all go through the tree-table model.
 */
class JTreeTableTest {

	/**
	 * Column order gives the column index, and the constant names become the headers.
	 */
	enum Column {
		NAME, VALUE
	}

	/** Name in the tree column, the node's user object (a String[2]) value in the other. */
	static class NodeModel extends AbstractColumnTreeTableModel<Column> {
		/**
		 * Passes the enum values as the column list, so NAME is column 0 and VALUE is column 1.
		 */
		NodeModel(DefaultMutableTreeNode root) {
			super(root, Column.values());
		}

		public Object getChild(Object parent, int index) {
			return ((DefaultMutableTreeNode) parent).getChildAt(index);
		}

		public int getChildCount(Object parent) {
			return ((DefaultMutableTreeNode) parent).getChildCount();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Reporting TreeTableModel.class marks NAME as the column in which the tree is drawn.
			return getColumn(column) == Column.NAME ? TreeTableModel.class : String.class;
		}

		public Object getValueAt(Object node, int column) {
			// The column index doubles as the array index, so 0 gives the name and 1 the value.
			String[] data = (String[]) ((DefaultMutableTreeNode) node).getUserObject();
			return data[column];
		}

		@Override
		public boolean isCellEditable(Object node, int column) {
			// Every cell reports editable, unlike the base default checked later, where only the
			// tree column is.
			return true;
		}

		@Override
		public void setValueAt(Object value, Object node, int column) {
			((String[]) ((DefaultMutableTreeNode) node).getUserObject())[column] = (String) value;
		}

		/**
		 * Adds the child, then fires the insert event with the parent's path and the child's new
		 * index, so listeners such as the table's tree learn of the new row.
		 */
		void insert(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
			parent.add(child);
			fireTreeNodesInserted(this, parent.getPath(), new int[] { parent.getIndex(child) }, new Object[] { child });
		}
	}

	private DefaultMutableTreeNode root;
	private DefaultMutableTreeNode a;
	private NodeModel model;
	private JTreeTable table;

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	private static DefaultMutableTreeNode node(String name, String value) {
		return new DefaultMutableTreeNode(new String[] { name, value });
	}

	@BeforeEach
	void build() {
		root = node("root", "r");
		a = node("a", "1");
		a.add(node("a1", "11"));
		root.add(a);
		root.add(node("b", "2"));
		model = new NodeModel(root);
		table = new JTreeTable(model);
	}

	@Test
	void rowsFollowTheOpenNodesOfTheTree() {
		// Row 0 is the root, so collapsing it leaves one row.
		table.getTree().collapseRow(0);
		assertEquals(1, table.getRowCount());
		table.getTree().expandRow(0);
		// The open root shows root, a and b; a1 stays hidden until a is expanded.
		assertEquals(3, table.getRowCount());
		assertEquals("1", table.getValueAt(1, 1));
		assertEquals("2", table.getValueAt(2, 1));
		table.getTree().expandRow(1);
		assertEquals(4, table.getRowCount());
		// Expanding row 1 (a) inserts a1 at row 2, which pushes b down to row 3.
		assertEquals("11", table.getValueAt(2, 1));
		table.getTree().collapseRow(0);
		// Collapsing the root hides every descendant row, a1 included.
		assertEquals(1, table.getRowCount());
	}

	@Test
	void editingACellWritesTheNodeOfThatRow() {
		table.getTree().expandRow(0);
		// With the root open, row 2 is b, so column 1 of that row writes b's value.
		table.setValueAt("changed", 2, 1);
		assertEquals("changed", ((String[]) ((DefaultMutableTreeNode) root.getChildAt(1)).getUserObject())[1]);
	}

	@Test
	void insertedNodesShowAfterTheModelEvent() throws Exception {
		table.getTree().expandRow(0);
		model.insert(root, node("c", "3"));
		// An empty task run on the event thread makes sure any work the model event queued there
		// has run before the row count is read.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(4, table.getRowCount());
		// The new node c is appended after b, as row 3.
		assertEquals("3", table.getValueAt(3, 1));
	}

	@Test
	void selectingTableRowsSelectsTheirTreePaths() {
		table.getTree().expandRow(0);
		// Rows 1 and 2 are a and b; the tree receives both of their paths, with a first.
		table.setRowSelectionInterval(1, 2);
		TreePath[] paths = table.getTree().getSelectionPaths();
		assertEquals(2, paths.length);
		assertSame(a, paths[0].getLastPathComponent());
		table.clearSelection();
		assertTrue(table.getTree().isSelectionEmpty());
	}

	@Test
	void onlyTheTreeColumnIsEditableByDefault() {
		// A minimal model that relies on the base class for editability and leaf checks.
		AbstractTreeTableModel plain = new AbstractTreeTableModel(root) {
			public Object getChild(Object parent, int index) {
				return null;
			}

			public int getChildCount(Object parent) {
				return 0;
			}

			public int getColumnCount() {
				return 2;
			}

			public String getColumnName(int column) {
				return "c" + column;
			}

			@Override
			public Class<?> getColumnClass(int column) {
				return column == 0 ? TreeTableModel.class : Object.class;
			}

			public Object getValueAt(Object node, int column) {
				return null;
			}
		};
		// By default column 0, the tree column, is editable and column 1 is not; a node without
		// children is a leaf.
		assertTrue(plain.isCellEditable(root, 0));
		assertFalse(plain.isCellEditable(root, 1));
		assertTrue(plain.isLeaf(root));
	}

	@Test
	void columnsAreFoundByTheirDescription() {
		assertEquals(1, model.indexOfColumn(Column.VALUE));
		assertTrue(model.containsColumn(Column.NAME));
		// Lookup uses the enum constant itself, so its name given as a String is no match.
		assertFalse(model.containsColumn("NAME"));
		assertEquals(Column.NAME, model.getColumn(0));
		assertEquals("VALUE", model.getColumnName(1));
		// The table takes its headers from the model's column names.
		assertArrayEquals(new Object[] { "NAME", "VALUE" }, new Object[] { table.getColumnName(0), table.getColumnName(1) });
	}
}
