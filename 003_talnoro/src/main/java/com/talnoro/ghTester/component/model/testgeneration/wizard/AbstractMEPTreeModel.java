package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.PathNode;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTreeTableModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This TreeTableModel is intended for use with the MessageFieldNode model
 * to provide caching and filtering of its model.
 *
 */
abstract class AbstractMEPTreeModel extends AbstractTreeTableModel {

	/** A filter for nodes y/n? */
	public interface NodeFilter {
		boolean pass(MessageFieldNode node);
	}

	/**
	 * Entries are keyed by display path, not by node identity, so two nodes with the same display
	 * path share one cached child list.
	 */
	private final Map<String, List<MessageFieldNode>> m_childCache = new HashMap<String, List<MessageFieldNode>>();
	private NodeFilter m_filter;


	/**
	 * Constructor - Sets up internal state.
	 * @param root
	 */
	public AbstractMEPTreeModel(MessageFieldNode root) {
		super(root);
	}

	/** @return The root node for the model */
	protected final MessageFieldNode getMessageRoot() {
		return (MessageFieldNode) getRoot();
	}

	/**
	 * Set the NodeFilter for the model.
	 * @param filter
	 */
	protected final void setFilter(NodeFilter filter) {
		// The filter must be non-null because equals is called on it. An equal filter changes
		// nothing and keeps the cache.
		if(! filter.equals(m_filter)) {
			MessageFieldNode root = getMessageRoot();
			m_filter = filter;
			// Cached children were calculated with the old filter.
			m_childCache.clear();
			List<MessageFieldNode> after = X_getChildren(root);
			int[] childIndices = new int[after.size()];
			for(int i=0; i<after.size(); i++) {
				childIndices[i] = i;
			}
			// The event fires on every filter change, as the filter can change the children at
			// any level, not only the root's.
			fireTreeStructureChanged(this, new Object[]{root}, childIndices, after.toArray());
		}
	}

	/**
	 * Get List of String paths from the nodes in {@code nodes} with filtered
	 * paths removed.
	 * @param nodes
	 * @return List of filtered node paths.
	 */
	protected final List<String> getIncludedPaths(Map<String, MessageFieldNode> nodes) {
		List<String> ret = new ArrayList<String>(nodes.keySet());
		if(m_filter != null) {
			for(Iterator<String> it=ret.iterator(); it.hasNext(); ) {
				// Walks the node's ancestry from the root, filling the child cache as it goes.
				if(! X_inCurrentModel(nodes.get(it.next()))) {
					it.remove();
				}
			}

			return ret;
		}
		else {
			return ret;
		}
	}

	/** {@inheritDoc} */
	public final int getColumnCount() {
		// The model always has three columns.
		return 3;
	}

	/** {@inheritDoc} */
	@Override
	public final Object getChild(Object parent, int index) {
		return X_getChildren((MessageFieldNode) parent).get(index);
	}

	/** {@inheritDoc} */
	@Override
	public final int getChildCount(Object parent) {
		return X_getChildren((MessageFieldNode) parent).size();
	}

	/**
	 * Get the children of the node after caching them.
	 *
	 * Use with {@link #getMessageRoot()} to start things off.
	 * @param node
	 * @return The children of the node.
	 */
	private List<MessageFieldNode> X_getChildren(MessageFieldNode node) {
		// The display path is the cache key, so a node whose path changes no longer finds its
		// earlier entry.
		String path = MessageFieldNodePath.getDisplayPath((PathNode) node);

		if(! m_childCache.containsKey(path)) {
			m_childCache.put(path, X_calculateChildren(node));
		}

		return m_childCache.get(path);
	}

	/**
	 * Get the children of {@code node}.
	 * @param node
	 * @return The children of {@code node} or the filtered children if
	 * a filter is defined.
	 */
	private List<MessageFieldNode> X_calculateChildren(MessageFieldNode node) {
		if(m_filter != null) {
			List<MessageFieldNode> ret = new ArrayList<MessageFieldNode>();
			for( MessageFieldNode child : node.getChildren()) {
				if( m_filter.pass(child)) {
					ret.add(child);
				}
			}

			return ret;
		}
		else {
			return node.getChildren();
		}
	}

	/**
	 * Is {@code node} included in the model with the current filter?
	 * <p>
	 * Walk the hierarchy of the node starting at the root of the
	 * model. Each node in the hierarchy should be a child of the
	 * successive parent in the chain (the root being the first
	 * parent).
	 *
	 * @param node
	 * @return Is {@code node} included in the model?
	 */
	private boolean X_inCurrentModel(MessageFieldNode node) {
		MessageFieldNode current = getMessageRoot();

		// The hierarchy excludes the top node. A parentless node gives an empty list, so it counts
		// as included.
		for(MessageFieldNode hNode : X_getHierarchy(node)) {
			// If the hierarchical node passes through our filters
			// it should be returned by the model.
			if(! X_getChildren(current).contains(hNode)) {
				return false;
			}

			current = hNode;
		}

		return true;
	}

	/**
	 * Get the hierarchy below the root down to and including {@code node}.
	 *
	 * @param node
	 * @return The list of nodes in the hierarchy
	 */
	private List<MessageFieldNode> X_getHierarchy(MessageFieldNode node) {
		List<MessageFieldNode> ret = new ArrayList<MessageFieldNode>();
		MessageFieldNode current = node;

		// Stops at the first ancestor without a parent, which is taken to be the model root and is
		// not added.
		while(current.getParent() != null) {
			ret.add(0, current);
			current = current.getParent();
		}

		return ret;
	}
}
