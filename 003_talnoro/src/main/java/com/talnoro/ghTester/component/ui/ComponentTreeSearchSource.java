/*
 * Searches the component tree by walking the tree model depth-first from its root component,
 * building a TreePath for each node. A node is a hit when its application model item's name
 * matches the search as a regular expression or contains it, ignoring case. Hits are collected in
 * visit order, and the first one is expanded, selected and scrolled into view at once.
 * selectSearchResult does the same for any collected index, and clearResults empties the list and
 * the tree selection.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.find.AbstractSearchSource;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Provides search results for the component tree.
 *
 */
public class ComponentTreeSearchSource extends AbstractSearchSource {
	private final ComponentTree m_tree;
	private final IApplicationModel m_applicationModel;
	/**
	 * Hit paths in pre-order visit order; a path's position is the result index used by
	 * selectSearchResult.
	 */
	private final List<TreePath> m_treePaths = new ArrayList<TreePath>();
	
	public ComponentTreeSearchSource(final ComponentTree tree, final IApplicationModel applicationModel) {
		m_tree = tree;
		m_applicationModel = applicationModel;
	}

	public int performSearch(final String search) {
		IComponentNode rootComponent = m_tree.getModel().getRootComponent();
		TreePath treePath = new TreePath(rootComponent);
		X_recurse(treePath, rootComponent, search);
		return m_treePaths.size();
	}

	public void selectSearchResult(final int searchResult) {
		// Indices at or past the end of the list are ignored.
		if (searchResult >= m_treePaths.size()) {
			return;
		}
		
		TreePath tp = m_treePaths.get(searchResult);
		
		if(tp != null){
			if(!m_tree.isExpanded(tp)) {
				GeneralGUIUtils.expandPath(m_tree, tp);
			}
			m_tree.setSelectionPath(tp);
			m_tree.scrollPathToVisible(tp);
			ComponentTreeUtils.scrollToNode(m_tree, (IComponentNode) tp.getLastPathComponent());
		}
	}
	
	public void clearResults() {
		m_treePaths.clear();
		m_tree.clearSelection();
	}

	private void X_recurse(final TreePath treePath, final IComponentNode parent, final String search) {
		// A node with no item in the application model is never a hit, but its children are still
		// visited.
		final IApplicationItem item = m_applicationModel.getItem(parent.getID());
		if (item != null) {
			boolean fndMatch = false;
			try {
				// The whole name must match the pattern, so "a.c" matches "abc". An invalid
				// pattern such as "[" throws, which leaves fndMatch false, and the substring test
				// then decides, matching a name like "x[y".
				fndMatch = item.getName().matches(search);
			} catch (Exception e) {
				/**
				 * do not care
				 */
			}
			if (fndMatch || item.getName().toLowerCase().contains(search.toLowerCase())) {
				m_treePaths.add(treePath);
				// Only the first hit moves the tree view; later hits are just recorded.
				if (m_treePaths.size() == 1) {
					if (!m_tree.isExpanded(treePath)) {
						GeneralGUIUtils.expandPath(m_tree, treePath);
					}
					m_tree.setSelectionPath(treePath);
					m_tree.scrollPathToVisible(treePath);
					ComponentTreeUtils.scrollToNode(m_tree, (IComponentNode) treePath.getLastPathComponent());
				}
			}
		}
		
		List<IComponentNode> children = m_tree.getModel().getChildren(parent);
		// A null child list counts as a leaf, so recursion stops there.
		if (children != null) {
			for (IComponentNode childNode : children) {
				TreePath newPath = treePath.pathByAddingChild(childNode);
				X_recurse(newPath, childNode, search);
			}
		}
	}
}
