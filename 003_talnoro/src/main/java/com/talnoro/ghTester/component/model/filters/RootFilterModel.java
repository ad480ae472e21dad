/*
 * Presents a subtree of the wrapped model. Its root is the first non-leaf node with the given ID
 * found by a depth-first search from the wrapped root. When no such node is found, the wrapped
 * root itself is used. The root found is cached until setRootID is called. Child filtering is
 * delegated to a wrapped FilterModel, and without one every child passes.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;

/**
 * This sets the root to be a given ID. For example, the project node.
 */
public class RootFilterModel extends FilterModel {
    /**
     * Cached root. Null means it is recomputed on the next getRootComponent call.
     */
    private IComponentNode m_filteredRoot;
    private String m_rootID;

    public RootFilterModel(final String rootId) {
        this(null, rootId);
    }

    public RootFilterModel(final ComponentTreeModel model, final String rootID) {
        super(model);
        m_rootID = rootID;
    }

    /**
     * Clearing the cached root forces a new search on the next request. No event is fired.
     */
    public void setRootID(final String rootID) {
        m_rootID = rootID;
        m_filteredRoot = null;
    }

    @Override
    public boolean validFilteredChild(final IComponentNode parent, final IComponentNode child) {
        if (getModel() instanceof FilterModel) {
            return ((FilterModel) getModel()).validFilteredChild(parent, child);
        } else {
            return true;
        }
    }

    @Override
    public IComponentNode getRootComponent() {
        // With no model set, this returns whatever is cached, initially null. If the wrapped root
        // is null, nothing gets cached and the lookup is retried on each call.
        if (getModel() != null && m_filteredRoot == null) {
            m_filteredRoot = getModel().getRootComponent();
            final IComponentNode promotedRoot = X_locateFilteredRoot(m_filteredRoot);
            if (promotedRoot != null) {
                m_filteredRoot = promotedRoot;
            }
        }

        return m_filteredRoot;
    }

    private IComponentNode X_locateFilteredRoot(final IComponentNode node) {
        // The search descends only through non-leaf nodes that have a type. Children are read from
        // node.getChildren, not from the wrapped model, and the first match in pre-order wins.
        if (m_rootID != null && node != null && node.getComponentNodeType() != null && !node.getComponentNodeType().isLeaf()) {
            if (node.getID().equals(m_rootID)) {
                return node;
            }

            for (final IComponentNode child : node.getChildren()) {
                final IComponentNode ret = X_locateFilteredRoot(child);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }
}
