/*
 * Keeps a child in the filtered tree only when the child, or some node below it in the wrapped
 * model, has a type in the configured leaf set, so branches without such nodes disappear from the
 * view. Insert and remove events are re-targeted before they reach the base class: the list from
 * getHierarchy is walked pair by pair to find the link where a whole branch appears or disappears,
 * and that pair is reported instead of the original one. The leaf checks recurse through
 * getModel().getChildren, so a wrapped model must be set before any method here runs.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.List;
import java.util.Set;

/**
 * Removes branches that contain no node of one of the given leaf types.
 */
public class BranchRemovingFilterModel extends FilterModel {
    /**
     * Types that make a node count as a leaf. When null, no node ever qualifies, so every child is
     * hidden.
     */
    private final Set<String> m_leafTypes;

    public BranchRemovingFilterModel(Set<String> leafTypes) {
        this(null, leafTypes);
    }

    public BranchRemovingFilterModel(final ComponentTreeModel model, Set<String> leafTypes) {
        super(model);

        m_leafTypes = leafTypes;
    }

    @Override
    public boolean validFilteredChild(final IComponentNode parent, final IComponentNode child) {
        // Walks the child's whole subtree in the wrapped model, so the cost grows with the size of
        // the branch below the child.
        return X_containsLeafDescendant(child);
        
    }

    @Override
    public void fireNodeInsertedEvent(final IComponentNode parent, final IComponentNode node, final Object source) {
        IComponentNode eventParent = parent;
        IComponentNode eventChild = node;

        // Only a node that carries a leaf-typed descendant can make a new branch appear; any other
        // insert is forwarded with its original parent and child.
        if (X_containsLeafDescendant(node)) {
            final List<IComponentNode> hierarchy = getHierarchy(node);

            // The first child along the list that has no cached children list marks where the
            // built view ends, so the event is raised for that pair. If every child is cached, the
            // original pair is kept.
            for (int i = 0; i < hierarchy.size() - 1; i++) {
                final IComponentNode p = hierarchy.get(i);
                final IComponentNode c = hierarchy.get(i + 1);

                if (!isCached(c)) {
                    eventParent = p;
                    eventChild = c;
                    break;
                }
            }
        }

        super.fireNodeInsertedEvent(eventParent, eventChild, source);
    }

    @Override
    public void fireNodeRemovedEvent(final IComponentNode parent, final IComponentNode node, final Object source) {
        IComponentNode eventParent = parent;
        IComponentNode eventChild = node;

        // If the list is root, A, B and removing the node leaves A with no leaf-typed descendant,
        // then the pair (root, A) fails the test at i = 0 and the event becomes a removal of A
        // under root.
        if (X_containsLeafDescendant(node)) {
            final List<IComponentNode> hierarchy = getHierarchy(node);

            // The first entry must still reach a leaf-typed node in the wrapped model; otherwise
            // the original pair is forwarded unchanged.
            if (X_containsLeafDescendant(hierarchy.get(0))) {
                for (int i = 0; i < hierarchy.size() - 1; i++) {
                    final IComponentNode p = hierarchy.get(i);
                    final IComponentNode c = hierarchy.get(i + 1);

                    // Passing the removed node as excluded asks what this branch would still hold
                    // once that node is gone.
                    if (!X_containsLeafDescendant(c, node)) {
                        eventParent = p;
                        eventChild = c;
                        break;
                    }
                }
            }
        }

        super.fireNodeRemovedEvent(eventParent, eventChild, source);
    }

    private boolean X_containsLeafDescendant(final IComponentNode node) {
        return X_containsLeafDescendant(node, null);
    }

    /**
     * Depth-first search that returns true as soon as a node's own type is in the set or any child
     * subtree returns true. The excluded node and everything below it count as absent. The
     * one-argument form passes null, which excludes nothing. The node itself must be non-null.
     */
    private boolean X_containsLeafDescendant(final IComponentNode node, final IComponentNode excludedNode) {
        boolean ret = false;
        if (!node.equals(excludedNode)) {
        	if (m_leafTypes != null && m_leafTypes.contains(node.getType())) {
                ret = true;
            }

            if (!ret) {
                for (final IComponentNode child : getModel().getChildren(node)) {
                    if (X_containsLeafDescendant(child, excludedNode)) {
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }
}
