/*
 * Keeps or hides children by whether their ID is in a given collection; the include flag chooses
 * which of the two. A virtual node is judged by its direct children's IDs and passes if any of
 * them passes. The root gets the same test. A null collection hands the decision to a wrapped
 * FilterModel, and if there is none, every child passes.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.Collection;

/**
 * Handles filtering based on component IDs.
 *
 */
public class IDFilterModel extends FilterModel {
    /**
     * Null turns ID matching off for both children and the root.
     */
    private final Collection<String> m_ids;

    /** Indicates whether the ID matches should be included or excluded. */
    private final boolean m_include;

    public IDFilterModel(final boolean include, final Collection<String> ids) {
        this(null, include, ids);
    }

    public IDFilterModel(final ComponentTreeModel model, final boolean include, final Collection<String> ids) {
        super(model);

        m_include = include;
        m_ids = ids;
    }

    @Override
    public boolean validFilteredChild(final IComponentNode parent, final IComponentNode child) {
        if (m_ids != null) {
            return X_matchIDs(m_ids, child);
        } else if (getModel() instanceof FilterModel) {
            return ((FilterModel) getModel()).validFilteredChild(parent, child);
        } else {
            return true;
        }
    }

    @Override
    public IComponentNode getRootComponent() {
        // Needs a set model. It returns null when the root fails the test, which leaves the view
        // empty.
        final IComponentNode root = getModel().getRootComponent();
        if (m_ids != null) {
            return X_matchIDs(m_ids, root) ? root : null;
        } else {
            return root;
        }
    }

    private boolean X_matchIDs(final Collection<String> ids, final IComponentNode node) {
        // In exclude mode with the IDs {a}, a virtual node with children a and b passes because b
        // is absent from the set. In include mode it passes because a is present. The children
        // come from the node itself, not from the wrapped model.
        if (node.getComponentNodeType().isVirutal()) {
            for (final IComponentNode childNode : node.getChildren()) {
                if (X_passFilter(ids.contains(childNode.getID()))) {
                    return true;
                }
            }
            return false;
        } else {
            return X_passFilter(ids.contains(node.getID()));
        }
    }

    private boolean X_passFilter(final boolean found) {
        return m_include ? found : !found;
    }
}
