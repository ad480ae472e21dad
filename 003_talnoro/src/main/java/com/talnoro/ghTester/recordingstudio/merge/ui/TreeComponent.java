/*
 * Builds Swing tree-table views of a Node tree, as one table or as collapsible "Header" and "Body"
 * panes. A Format supplies the columns, the tree cell renderer and where the tree column sits.
 * asTreeTableModel turns the Format into a model that reads children from getChildren and cell
 * values from each Column. asJTreeTable wraps that model in a scrolled JTreeTable. Each create
 * method puts the result into a new anonymous subclass through addComponent.
 */
package com.talnoro.ghTester.recordingstudio.merge.ui;

import com.talnoro.ghTester.recordingstudio.merge.Node;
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

/**
 * A tree-table component which displays a Node tree.
 */
public class TreeComponent extends JComponent {

	/**
	 * Private, so instances only come from the create methods as anonymous subclasses.
	 */
	private TreeComponent() {
	}

	/**
	 * getColumns lists the columns other than the tree column, and getTreeColumnIndex is where the
	 * tree column goes among them. The index must lie between 0 and the size of getColumns, both
	 * included, or ArrayList.add throws IndexOutOfBoundsException.
	 */
	public interface Format<A> {

		int getTreeColumnIndex();

		TreeCellRenderer getTreeColumnRenderer();

		String getTreeColumnName();

		List<? extends Column<A, ?>> getColumns();

	}

	/**
	 * Puts the tree column first, before every column from getColumns.
	 */
	public abstract static class AbstractFormat<A> implements Format<A> {

		@Override
		public int getTreeColumnIndex() {
			return 0;
		}
	}

	public interface Column<A, B> {

		Class<B> getType();

		/**
		 * @param node
		 *            the node of the row.
		 * @return the value for this node in this column.
		 */
		B getValue(A node);

		String getName();

	}

	/**
	 * Apart from the tree column, only columns that implement this interface are editable in the
	 * model, and only they receive setValueAt calls.
	 */
	public interface EditableColumn<A, B> extends Column<A, B> {

		void setValue(A node, B value);

	}

	public abstract static class AbstractColumn<A, B> implements Column<A, B> {

		private final String name;
		private final Class<B> type;

		public AbstractColumn(String name, Class<B> type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return this.name;
		}

		public Class<B> getType() {
			return this.type;
		}

	}

	/**
	 * 
	 * @param header
	 *            the roots of a tree holding the header fields of a message.
	 * @param body
	 *            the roots of a tree holding the body fields of a message.
	 */
	public static <A extends Node<?>> TreeComponent create(final Format<A> format, final A header, final A body) {
		// setCollapsed declares PropertyVetoException, so a veto here is turned into an
		// AssertionError instead of being declared by create.
		try {
			return new TreeComponent() {

				{
					CollapsiblePane h = new CollapsiblePane("Header");
					addComponent(h.getContentPane(), asJTreeTable(asTreeTableModel(format, header), format.getTreeColumnRenderer()));
					// Only the header starts collapsed; the body pane keeps its default state.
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
		} catch (PropertyVetoException ex) {
			throw new AssertionError(ex);
		}

	}

	/**
	 * 
	 * @param root
	 *            the root of the tree to display.
	 */
	public static <A extends Node<?>> TreeComponent create(final Format<A> format, final A root) {
		return new TreeComponent() {

			{
				addComponent(this, asJTreeTable(asTreeTableModel(format, root), format.getTreeColumnRenderer()));
			}
		};

	}

	protected static void addComponent(Container container, JComponent component) {
		// Replaces whatever layout the container had, so the component fills the whole CENTER
		// area.
		container.setLayout(new BorderLayout());
		container.add(component, BorderLayout.CENTER);
	}

	protected static JComponent asJTreeTable(TreeTableModel model, TreeCellRenderer renderer) {
		JTreeTable treetable = new JTreeTable(model);
		treetable.getTree().setCellRenderer(renderer);
		// Returns the scroll pane rather than the table, so long trees scroll inside the
		// component.
		return new JScrollPane(treetable);
	}

	protected static <A extends Node<?>> TreeTableModel asTreeTableModel(final Format<A> format, A root) {

		/*
		 * Here we build up a list which represents the combination of the
		 * columns of the format, with an extra null element in the list
		 * inserted at the position of the tree column.
		 */
		final List<Column<A, ?>> columns = new ArrayList<Column<A, ?>>(format.getColumns().size() + 1);
		columns.addAll(format.getColumns());
		// The null entry marks the tree column, and model column numbers index this list directly.
		// With columns [Type, Value] and tree index 0 the list is [null, Type, Value]; with index
		// 1 it is [Type, null, Value].
		columns.add(format.getTreeColumnIndex(), null);

		return new AbstractTreeTableModel(root) {

			@Override
			public int getColumnCount() {
				return columns.size();
			}

			@Override
			public String getColumnName(int column) {
				Column<?, ?> found = columns.get(column);
				if (found == null) {
					return format.getTreeColumnName();
				}
				return found.getName();
			}

			@Override
			public Class<?> getColumnClass(int column) {
				Column<?, ?> found = columns.get(column);
				if (found == null) {
					// The JTreeTable convention uses TreeTableModel.class as the class of the tree
					// column.
					return TreeTableModel.class;
				}
				return found.getType();
			}

			@Override
			public Object getValueAt(Object obj, int column) {
				@SuppressWarnings("unchecked")
				A node = (A) obj;
				Column<A, ?> found = (Column<A, ?>) columns.get(column);
				if (found == null) {
					// The tree column's value is the node itself, which the tree cell renderer
					// draws.
					return node;
				}
				return found.getValue(node);
			}

			@Override
			public Object getChild(Object obj, int i) {
				@SuppressWarnings("unchecked")
				A node = (A) obj;
				// Unchecked cast: the objects passed in are the root and children returned here,
				// all assumed to be of type A.
				return node.getChildren().get(i);
			}

			@Override
			public int getChildCount(Object obj) {
				@SuppressWarnings("unchecked")
				A node = (A) obj;
				return node.getChildren().size();
			}

			@Override
			public boolean isCellEditable(Object node, int column) {
				Column<?, ?> found = columns.get(column);
				if (found == null) {
					// The tree column always counts as editable, while any other column counts as
					// editable only when it implements EditableColumn.
					return true;
				}
				return (found instanceof EditableColumn<?, ?>);
			}

			@Override
			public void setValueAt(Object value, Object obj, int column) {
				// For the tree column, found is null and fails the instanceof test, so edits there
				// and in read-only columns are ignored without an error.
				Column<A, ?> found = columns.get(column);
				if (found instanceof EditableColumn<?, ?>) {
					@SuppressWarnings("unchecked")
					A node = (A) obj;
					@SuppressWarnings("unchecked")
					EditableColumn<A, Object> editable = (EditableColumn<A, Object>) found;
					editable.setValue(node, value);
				}
			}

		};
	}

}
