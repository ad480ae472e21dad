package com.talnoro.utils.genericGUI.jtreetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A table whose tree column (the one of class {@code TreeTableModel.class}) draws a tree: each
 * table row is a row of the tree, and opening or closing a node adds or removes rows. The table's
 * row selection is the tree's selection.
 */
public class JTreeTable extends JTable {

	private static final long serialVersionUID = 1L;

	protected TreeTableCellRenderer tree;

	public JTreeTable(TreeTableModel treeTableModel) {
		tree = new TreeTableCellRenderer(treeTableModel);
		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

		ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
		tree.setSelectionModel(selectionWrapper);
		setSelectionModel(selectionWrapper.getListSelectionModel());

		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		if (tree.getRowHeight() < 1) {
			setRowHeight(18);
		}
		tree.setRowHeight(getRowHeight());
	}

	/**
	 * @return the tree that draws the tree column; its rows are this table's rows.
	 */
	public JTree getTree() {
		return tree;
	}

	public TreeTableModel getTreeTableModel() {
		return (TreeTableModel) tree.getModel();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		if (tree != null) {
			tree.updateUI();
			setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
		}
	}

	/**
	 * The tree column keeps the focus rectangle off its cell while editing.
	 */
	@Override
	public int getEditingRow() {
		return getColumnClass(editingColumn) == TreeTableModel.class ? -1 : editingRow;
	}

	@Override
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null && tree.getRowHeight() != rowHeight) {
			tree.setRowHeight(getRowHeight());
		}
	}

	/**
	 * The tree that paints the tree column, one row at a time.
	 */
	public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

		private static final long serialVersionUID = 1L;

		protected int visibleRow;

		public TreeTableCellRenderer(TreeModel model) {
			super(model);
		}

		@Override
		public void updateUI() {
			super.updateUI();
			TreeCellRenderer renderer = getCellRenderer();
			if (renderer instanceof DefaultTreeCellRenderer) {
				DefaultTreeCellRenderer d = (DefaultTreeCellRenderer) renderer;
				d.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
				d.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
			}
		}

		@Override
		public void setRowHeight(int rowHeight) {
			if (rowHeight > 0) {
				super.setRowHeight(rowHeight);
				if (JTreeTable.this.getRowHeight() != rowHeight) {
					JTreeTable.this.setRowHeight(getRowHeight());
				}
			}
		}

		@Override
		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		@Override
		public void paint(Graphics g) {
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			visibleRow = row;
			return this;
		}
	}

	/**
	 * Hands clicks in the tree column to the tree, so that they open and close nodes; the cell is
	 * never edited itself.
	 */
	public class TreeTableCellEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;

		public TreeTableCellEditor() {
			super(new JTextField());
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			return tree;
		}

		@Override
		public boolean isCellEditable(EventObject e) {
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) e;
				for (int column = getColumnCount() - 1; column >= 0; column--) {
					if (getColumnClass(column) == TreeTableModel.class) {
						Rectangle cell = getCellRect(0, column, true);
						MouseEvent forTree = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
								me.getX() - cell.x, me.getY(), me.getClickCount(), me.isPopupTrigger());
						tree.dispatchEvent(forTree);
						if (me.getClickCount() == 1 && (me.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
							tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, me.getWhen(), me.getModifiersEx(),
									me.getX() - cell.x, me.getY(), me.getClickCount(), me.isPopupTrigger()));
						}
						break;
					}
				}
			}
			return false;
		}
	}

	/**
	 * The tree's selection model, kept in step with the table's list selection: the table
	 * selects rows, and the tree selects the paths at those rows.
	 */
	class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {

		private static final long serialVersionUID = 1L;

		private boolean m_updatingListSelectionModel;

		ListToTreeSelectionModelWrapper() {
			getListSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					X_updateSelectedPathsFromSelectedRows();
				}
			});
		}

		ListSelectionModel getListSelectionModel() {
			return listSelectionModel;
		}

		@Override
		public void resetRowSelection() {
			if (!m_updatingListSelectionModel) {
				m_updatingListSelectionModel = true;
				try {
					super.resetRowSelection();
				} finally {
					m_updatingListSelectionModel = false;
				}
			}
		}

		private void X_updateSelectedPathsFromSelectedRows() {
			if (m_updatingListSelectionModel) {
				return;
			}
			m_updatingListSelectionModel = true;
			try {
				int min = listSelectionModel.getMinSelectionIndex();
				int max = listSelectionModel.getMaxSelectionIndex();
				clearSelection();
				if (min != -1 && max != -1) {
					for (int row = min; row <= max; row++) {
						if (listSelectionModel.isSelectedIndex(row)) {
							TreePath path = tree.getPathForRow(row);
							if (path != null) {
								addSelectionPath(path);
							}
						}
					}
				}
			} finally {
				m_updatingListSelectionModel = false;
			}
		}
	}
}
