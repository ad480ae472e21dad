package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.testexecution.TestExecutionUtils;
import com.talnoro.lang.Provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Collects runnable IDs from the selected component nodes and all their descendants, placing stubs
 * ahead of every other type.
 */
public final class ComponentTreeRunnableIdProvider extends AbstractRunAction.AbstractRunnableIdProvider {
    private final Provider<List<IComponentNode>> selection;
    private final Collection<String> resourceType;

    /**
     * Constructs the class with the given selection.
     * @param selection  the selection
     * @param type  the types that are "runnable", or if none are supplied, all
     * runnable types will be used
     */
    public ComponentTreeRunnableIdProvider(final List<IComponentNode> selection, final String ... type) {
        // The list object is captured once. Later changes to that same list are seen, but a
        // replacement list is not.
        this(new Provider<List<IComponentNode>>() {
            @Override
            public List<IComponentNode> get() {
                return selection;
            }
        }, type);
    }

    /**
     * Constructs the class with the given tree.
     *
     * @param tree  the tree
     * @param type  the types that are "runnable", or if none are supplied, all
     * runnable types will be used
     */
    public ComponentTreeRunnableIdProvider(final ComponentTree tree, final String ... type) {
        this(new Provider<List<IComponentNode>>() {
            @Override
            public List<IComponentNode> get() {
                // The tree's selection is read on every call, so the IDs follow the current
                // selection. An empty selection gives an empty list.
                if (!tree.isSelectionEmpty()) {
                    List<IComponentNode> selection = new ArrayList<IComponentNode>();
                    for (TreePath selected : tree.getSelectionPaths()) {
                        selection.add( (IComponentNode) selected.getLastPathComponent());
                    }
                    return selection;
                }
                return Collections.emptyList();
            }

        }, type);
    }

    private ComponentTreeRunnableIdProvider(Provider<List<IComponentNode>> provider, final String ... type) {
        this.selection = provider;
        // Passing no types means every supported execution type counts as runnable.
        this.resourceType = type.length == 0 ? TestExecutionUtils.getSupportedExecutionTypes() : Arrays.asList(type);
    }

    private List<IComponentNode> getSelection() {
        return this.selection.get();
    }

    @Override
    public List<String> getRunnableIDs() {
        List<String> list = new ArrayList<String>();
        for (IComponentNode node : getSelection()) {
            addExecutableIds(list, node);
        }
        return list;
    }

    private void addExecutableIds(List<? super String> sortedList, IComponentNode node) {

        if (resourceType.contains(node.getType())) {
            // Duplicates are skipped, so a node reached through several selected ancestors is
            // listed once.
            if (!sortedList.contains(node.getID())) {
                // stubs go to the front of the list
                if (node.getType().equals("stub_resource")) {
                    // Each stub is inserted at index 0, so stubs end up ahead of other types in
                    // reverse visiting order. For example, visiting test A, then stub S1, then
                    // stub S2 gives [S2, S1, A].
                    sortedList.add(0, node.getID());
                } else {
                    sortedList.add(node.getID());
                }
            }
        }

        // Children are visited even when the node's own type is not runnable, so a container still
        // contributes its runnable descendants.
        List<IComponentNode> children = node.getChildren();
        if (children != null) {
            for (IComponentNode child : children) {
                addExecutableIds(sortedList, child);
            }
        }
    }
}
