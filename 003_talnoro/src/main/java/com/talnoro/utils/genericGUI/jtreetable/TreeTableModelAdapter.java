package com.talnoro.utils.genericGUI.jtreetable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Shows a tree-table model as a table: one row for each row the tree shows, so rows come and go
 * as nodes open and close.
 */
public class TreeTableModelAdapter extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final JTree m_tree;
	private final TreeTableModel m_model;

	public TreeTableModelAdapter(TreeTableModel model, JTree tree) {
		m_tree = tree;
		m_model = model;
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				fireTableDataChanged();
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				fireTableDataChanged();
			}
		});
		// The tree updates its rows on the same event, so the table refreshes after it.
		model.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {
				delayedFireTableDataChanged(e);
			}

			public void treeNodesInserted(TreeModelEvent e) {
				delayedFireTableDataChanged(e);
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				delayedFireTableDataChanged(e);
			}

			public void treeStructureChanged(TreeModelEvent e) {
				delayedFireTableDataChanged(e);
			}
		});
	}

	public TreeTableModel getTreeTableModel() {
		return m_model;
	}

	public int getColumnCount() {
		return m_model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return m_model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return m_model.getColumnClass(column);
	}

	public int getRowCount() {
		return m_tree.getRowCount();
	}

	/**
	 * @return the node the tree shows at the row, or null when there is no such row.
	 */
	public Object nodeForRow(int row) {
		TreePath path = m_tree.getPathForRow(row);
		return path == null ? null : path.getLastPathComponent();
	}

	public Object getValueAt(int row, int column) {
		Object node = nodeForRow(row);
		return node == null ? null : m_model.getValueAt(node, column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		Object node = nodeForRow(row);
		return node != null && m_model.isCellEditable(node, column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		Object node = nodeForRow(row);
		if (node != null) {
			m_model.setValueAt(value, node, column);
		}
	}

	/** Tells the table of the tree model's change, once the tree has taken it in. */
	protected void delayedFireTableDataChanged(TreeModelEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
	}
}
