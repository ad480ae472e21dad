/*
 * Searches a sync tree table by the names its nodes would show and lets the caller step through
 * the hits. performSearch walks the tree depth-first from the root, adds a TreePath for each
 * matching node to m_treePaths, and expands, selects and centres the first hit. selectSearchResult
 * then jumps to a hit by index, and clearResults empties the list and the selection. Names come
 * from X_getRenderedName, which rebuilds part of the application model's labels.
 */
package com.talnoro.ghTester.synchronisation.ui.view;

import com.talnoro.find.AbstractSearchSource;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SyncTreeSearchSource extends AbstractSearchSource {

	/**
	 * Hits are kept in pre-order. performSearch only appends, and only clearResults empties the
	 * list.
	 */
	private final List<TreePath> m_treePaths = new ArrayList<TreePath>();
	private final JTreeTable m_table;
	private final IApplicationModel m_applicationModel;

	public SyncTreeSearchSource(IApplicationModel applicationModel, JTreeTable treeTable) {
		super();
		m_applicationModel = applicationModel;
		m_table = treeTable;
	}

	public int performSearch(String search) {
		DefaultMutableTreeNode rootComponent = (DefaultMutableTreeNode) m_table.getTree().getModel().getRoot();
		TreePath treePath = new TreePath(rootComponent);
		X_recurse(treePath, rootComponent, search);

		// The count includes any hits left from an earlier search that was not cleared.
		return m_treePaths.size();
	}

	public void selectSearchResult(int searchResult) {
		// An index outside the list makes List.get throw IndexOutOfBoundsException.
		TreePath treePath = m_treePaths.get(searchResult);
		if (treePath != null) {
			if (!m_table.getTree().isExpanded(treePath)) {
				GeneralGUIUtils.expandPath(m_table.getTree(), treePath);
			}
			m_table.getTree().setSelectionPath(treePath);
			int row = m_table.getTree().getRowForPath(treePath);
			GeneralGUIUtils.scrollRowToCentre(m_table, row);
		}
	}

	public void clearResults() {
		m_treePaths.clear();
		m_table.getTree().clearSelection();
	}

	private void X_recurse(TreePath treePath, DefaultMutableTreeNode parent, String search) {

		String name = X_getRenderedName(parent.getUserObject());
		if (name != null) {
			boolean findMatch = false;

			// First try to match the expression as a regular expression
			try {
				// String.matches needs the whole name to match. A malformed pattern throws and is
				// caught, which leaves findMatch false.
				findMatch = name.matches(search);
			} catch (Exception e) {
				// expression error, try simple match
			}

			// If regex didn't match check for a simple contains
			if (findMatch || name.toLowerCase().contains(search.toLowerCase())) {
				// A node matches either way. For example, search "a.c" matches "abc" as a regex.
				// It also matches "xa.cy" through the case-insensitive contains check, although
				// the regex fails because it must match the whole name.
				m_treePaths.add(treePath);
				// Only the hit that brings the list to size 1 is revealed, so a search on top of
				// uncleared results selects nothing.
				if (m_treePaths.size() == 1) {
					if (!m_table.getTree().isExpanded(treePath)) {
						GeneralGUIUtils.expandPath(m_table.getTree(), treePath);
					}
					m_table.getTree().setSelectionPath(treePath);
					int row = m_table.getTree().getRowForPath(treePath);
					GeneralGUIUtils.scrollRowToCentre(m_table, row);
				}
			}
		}

		// Children are always visited, whether the parent matched, failed or had no name.
		int size = parent.getChildCount();
		for (int i = 0; i < size; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parent.getChildAt(i);
			TreePath newPath = treePath.pathByAddingChild(childNode);
			X_recurse(newPath, childNode, search);
		}
	}

	//
	// returns the name of the item, nb applicaiton model renderer is
	// not used but a selection of its functions are reimplemented below.
	//
	private String X_getRenderedName(Object object) {
		String value = null;

		if (object instanceof SyncSource) {

			// simple replacement renderer (uses application model for name)
			SyncSource source = (SyncSource) object;
			String id = source.getID();

			// When the application model has no item for this ID, the name stays null and the node
			// cannot match.
			IApplicationItem item = m_applicationModel.getItem(id);
			if (item != null) {
				value = item.getName();
			}

		} else if (object instanceof ApplicationModelRoot) {

			ApplicationModelRoot root = (ApplicationModelRoot) object;
			value = root.getRootName();

		} else if (object instanceof SyncSourceItem) {
			boolean fileName = false;
			SyncSourceItem syncUserObject = (SyncSourceItem) object;
			// A display name is used as given. Otherwise the item name is used with its extension
			// trimmed and only the part after the last '/' kept. For example, "a/b/Book" becomes
			// "Book".
			value = syncUserObject.getDisplayName();
			if (value == null) {
				value = syncUserObject.getName();
				fileName = true;
			}
			String x = FileUtilities.trimExtension(value);
			if (fileName) {
				String[] split = x.split("/");
				x = split[split.length - 1];
				value = x;
			}

		} else {
			// Any other user object gives a null name and is never matched.
			if (object instanceof String) {
				value = (String) object;
			}
		}

		return value;
	}
}
