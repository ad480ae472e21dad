package com.talnoro.find;

import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.util.ArrayList;
import java.util.List;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/** Searches the nodes of a tree table by the text that subclasses give for each node. */
public abstract class AbstractTreeTableSearchSource extends AbstractSearchSource {

	private final JTreeTable m_table;
	private final TreeTableModel m_model;
	private final List<TreePath> m_results = new ArrayList<TreePath>();
	private JComponent m_secondary;

	protected AbstractTreeTableSearchSource(final JTreeTable table, final TreeTableModel model) {
		m_table = table;
		m_model = model;
	}

	/** The text of a node that the search looks in; null where the node is not searched. */
	protected abstract String getTextFromNode(Object node);

	@Override
	public int performSearch(final String target) {
		m_results.clear();
		final Object root = m_model.getRoot();
		if (root != null) {
			X_search(new TreePath(root), target);
		}
		return m_results.size();
	}

	private void X_search(final TreePath path, final String target) {
		final Object node = path.getLastPathComponent();
		if (matches(getTextFromNode(node), target)) {
			m_results.add(path);
		}
		for (int i = 0; i < m_model.getChildCount(node); i++) {
			X_search(path.pathByAddingChild(m_model.getChild(node, i)), target);
		}
	}

	@Override
	public void selectSearchResult(final int searchResult) {
		if (searchResult < 0 || searchResult >= m_results.size()) {
			return;
		}
		selectTreePath(m_results.get(searchResult), m_table, m_secondary);
	}

	/** Selects the rows of every result at once, expanding to each, and scrolls to the first. */
	protected void selectAllSearchResults() {
		final JTree tree = m_table.getTree();
		for (final TreePath path : m_results) {
			if (path.getParentPath() != null) {
				tree.expandPath(path.getParentPath());
			}
		}
		m_table.clearSelection();
		int first = -1;
		for (final TreePath path : m_results) {
			final int row = tree.getRowForPath(path);
			if (row >= 0) {
				m_table.getSelectionModel().addSelectionInterval(row, row);
				first = first < 0 ? row : Math.min(first, row);
			}
		}
		if (first >= 0) {
			m_table.scrollRectToVisible(m_table.getCellRect(first, 0, true));
		}
	}

	@Override
	public void setSecondaryScrollableComponent(final javax.swing.JPanel panel) {
		m_secondary = panel;
	}

	/** Expands to the path, selects its row and scrolls it into view, in the table and in the secondary component where one is given. */
	public static void selectTreePath(final TreePath path, final JTreeTable table, final JComponent secondary) {
		final JTree tree = table.getTree();
		if (path.getParentPath() != null) {
			tree.expandPath(path.getParentPath());
		}
		final int row = tree.getRowForPath(path);
		if (row >= 0) {
			table.getSelectionModel().setSelectionInterval(row, row);
			final Rectangle cell = table.getCellRect(row, 0, true);
			table.scrollRectToVisible(cell);
			if (secondary != null && SwingUtilities.isDescendingFrom(table, secondary)) {
				secondary.scrollRectToVisible(SwingUtilities.convertRectangle(table, cell, secondary));
			}
		}
	}

	@Override
	public void clearResults() {
		m_results.clear();
		m_table.clearSelection();
	}
}
