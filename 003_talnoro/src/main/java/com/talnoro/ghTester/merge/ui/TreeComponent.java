/*
 * Builds Swing tree-table views over Node trees, with a Format supplying the extra columns, the
 * tree column's renderer, name and position. asTreeTableModel adapts a root node into a
 * TreeTableModel, asJTreeTable wraps that model in a scrolling JTreeTable, and addComponent places
 * the result in the centre of a BorderLayout. One create overload shows a single tree; the other
 * stacks a collapsed header tree above an expanded body tree in collapsible panes. Column values
 * and edits go through the Column objects, and EditableColumn alone accepts writes.
 */
package com.talnoro.ghTester.merge.ui;

import com.talnoro.ghTester.merge.Node;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;

import java.awt.BorderLayout;
import java.awt.Container;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeCellRenderer;

public class TreeComponent extends JComponent {
	private TreeComponent() {
	}

	public static interface Column<A, B> {
		public Class<B> getType();

		public String getName();

		public B getValue(A a);
	}

	public static interface EditableColumn<A, B> extends Column<A, B> {
		public void setValue(A a, B b);
	}

	public static abstract class AbstractColumn<A, B> implements Column<A, B> {
		private final String name;
		private final Class<B> type;

		public AbstractColumn(String name, Class<B> type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public Class<B> getType() {
			return type;
		}
	}

	public static interface Format<A> {
		public int getTreeColumnIndex();

		public TreeCellRenderer getTreeColumnRenderer();

		public String getTreeColumnName();

		public List<? extends Column<A, ?>> getColumns();
	}

	public static abstract class AbstractFormat<A> implements Format<A> {
		@Override
		public int getTreeColumnIndex() {
			return 0;
		}
	}

	/**
	 * Each of header and body gets its own model and table built from the same Format, so both
	 * show identical columns; the checked PropertyVetoException that the collapsible pane setup
	 * can raise is rethrown as an AssertionError.
	 */
	public static <A extends Node<?>> TreeComponent create(final Format<A> format, A header, A body) {
		try {
			TreeComponent instance = new TreeComponent() {
				{
					CollapsiblePane h = new CollapsiblePane("Header");
					addComponent(h.getContentPane(), asJTreeTable(asTreeTableModel(format, header), format.getTreeColumnRenderer()));
					// Only the header is collapsed, so the body tree is what shows first.
					h.setCollapsed(true);

					CollapsiblePane b = new CollapsiblePane("Body");
					addComponent(b.getContentPane(), asJTreeTable(asTreeTableModel(format, body), format.getTreeColumnRenderer()));

					CollapsiblePanes pane = new CollapsiblePanes();
					pane.add(h);
					pane.add(b);
					pane.addExpansion();

					addComponent(this, pane);
				}
			};
			return instance;
		}
		catch (PropertyVetoException e) {
			throw new AssertionError(e);
		}
	}

	public static <A extends Node<?>> TreeComponent create(final Format<A> format, A root) {
		TreeComponent instance = new TreeComponent() {
			{
				// The single-tree form needs no collapsible panes, so it cannot raise
				// PropertyVetoException and has no try block.
				addComponent(this, asJTreeTable(asTreeTableModel(format, root), format.getTreeColumnRenderer()));
			}
		};
		return instance;
	}

	protected static void addComponent(Container container, JComponent component) {
		container.setLayout(new BorderLayout());
		container.add(component, BorderLayout.CENTER);
	}

	protected static JComponent asJTreeTable(TreeTableModel model, TreeCellRenderer renderer) {
		JTreeTable treetable = new JTreeTable(model);
		treetable.getTree().setCellRenderer(renderer);
		return new JScrollPane(treetable);
	}

	protected static <A extends Node<?>> TreeTableModel asTreeTableModel(final Format<A> format, A root) {
		// Capacity is one more than the format's columns to hold the tree column's null
		// placeholder; e.g. columns [a, b] with index 0 become [null, a, b], so model column 1 is
		// a. An index outside 0 to the column count makes the insert throw
		// IndexOutOfBoundsException.
		final List<Column<A, ?>> columns = new ArrayList<Column<A, ?>>(format.getColumns().size() + 1);
		columns.addAll(format.getColumns());
		// a null entry marks the position of the tree column
		columns.add(format.getTreeColumnIndex(), null);

		// Tree structure comes straight from each node's getChildren list, read by position every
		// time the table asks, so the model keeps no copy of the children.
		return new AbstractTreeTableModel(root) {
			@Override
			public int getColumnCount() {
				return columns.size();
			}

			@Override
			public String getColumnName(int column) {
				Column<?, ?> m = columns.get(column);
				if (m == null) {
					return format.getTreeColumnName();
				}
				return m.getName();
			}

			@Override
			public Class<?> getColumnClass(int column) {
				Column<?, ?> m = columns.get(column);

				if (m == null) {
					// The tree column reports TreeTableModel.class as its type, which is how
					// JTreeTable tells which column shows the tree.
					return TreeTableModel.class;
				}
				return m.getType();
			}

			@Override
			public Object getValueAt(Object obj, int column) {
				@SuppressWarnings("unchecked")
				A node = (A) obj;

				Column<A, ?> m = (Column<A, ?>) columns.get(column);
				if (m == null) {
					// The tree column's value is the node itself, which the tree's cell renderer
					// then displays.
					return node;
				}
				return m.getValue(node);
			}

			@Override
			public Object getChild(Object obj, int index) {
				@SuppressWarnings("unchecked")
				A node = (A) obj;
				// Child lookup relies on getChildren returning an indexable list in a stable order
				// between calls, since getChildCount and getChild are asked separately.
				return node.getChildren().get(index);
			}

			@Override
			public int getChildCount(Object obj) {
				@SuppressWarnings("unchecked")
				A node = (A) obj;
				return node.getChildren().size();
			}

			@Override
			public boolean isCellEditable(Object node, int column) {
				Column<?, ?> m = columns.get(column);

				if (m == null) {
					// The tree column always reports editable, whatever the node; any other column
					// is editable only if its Column is an EditableColumn.
					return true;
				}
				return m instanceof EditableColumn;
			}

			@Override
			public void setValueAt(Object value, Object obj, int column) {
				Column<A, ?> m = columns.get(column);
				// For the tree column the entry is null and fails instanceof, as does any
				// read-only column, so those writes are silently dropped.
				if (m instanceof EditableColumn) {
					@SuppressWarnings("unchecked")
					A node = (A) obj;
					@SuppressWarnings("unchecked")
					EditableColumn<A, Object> e = (EditableColumn<A, Object>) m;
					e.setValue(node, value);
				}
			}
		};
	}
}
