package com.talnoro.find;

import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/** Searches the nodes of a tree table by the text that subclasses give for each node. */
public abstract class AbstractTreeTableSearchSource extends AbstractSearchSource {

	private final JTreeTable m_table;
	private final TreeTableModel m_model;
	private final List<TreePath> m_results = new ArrayList<TreePath>();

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
		final TreePath path = m_results.get(searchResult);
		final JTree tree = m_table.getTree();
		tree.expandPath(path.getParentPath());
		final int row = tree.getRowForPath(path);
		if (row >= 0) {
			m_table.getSelectionModel().setSelectionInterval(row, row);
			m_table.scrollRectToVisible(m_table.getCellRect(row, 0, true));
		}
	}

	@Override
	public void clearResults() {
		m_results.clear();
		m_table.clearSelection();
	}
}
