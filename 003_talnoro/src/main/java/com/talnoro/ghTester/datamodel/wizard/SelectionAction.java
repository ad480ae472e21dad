package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.lang.Functions;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * An action which is enabled only while the tree has a selection matching its class and filter; the enabled state is
 * re-evaluated whenever the tree selection changes.
 */
public class SelectionAction<T> extends AbstractAction {
    private final Class<T> clazz;
    private final Predicate<Object> filter;
    /**
     * Shared by related actions. Each action adds itself here so any one of them can refresh them
     * all.
     */
    private final Collection<SelectionAction<?>> group;
    private final JTree tree;

    /**
     * A {@link Function} to be applied to a tree path in which the terminal node of the tree path is returned. This
     * enables us to access the {@link DefaultMutableTreeNode}.
     */
    private enum LastPathComponent implements Function<TreePath, Object> {
        INSTANCE;

        @Override
        public Object apply(TreePath from) {
            return from.getLastPathComponent();
        }
    }

    /**
     * Create new action, enabled if the tree has a selection of <tt>T</tt> ( in {@link #getSelection()}).
     * @param clazz
     *            the class of the selection required to enable this action if not empty.
     * @param name
     *            the name of the new action.
     * @param icon
     *            the icon of the new action.
     * @param tree
     *            the tree which the action is based over.
     * @param group
     *            the collection of ALL actions which must be enabled or disabled to guarantee correct results. This
     *            action adds itself to it.
     * @param filter
     *            the secondary filter on the selected objects
     */
    public SelectionAction(Class<T> clazz, String name, Icon icon, JTree tree, Predicate<Object> filter, Collection<SelectionAction<?>> group) {
        super(name, icon);
        this.clazz = clazz;
        this.tree = tree;
        this.filter = filter;
        this.group = group;
        this.group.add(this);

        // Sets the initial state from the current selection. The listener then tracks later
        // selection changes.
        setEnabled(evaluateEnabledState());
        tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent paramTreeSelectionEvent) {
                setEnabled(evaluateEnabledState());
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Performing an action can change which nodes pass a filter without changing the
        // selection, so every action in the group is re-evaluated.
        for (SelectionAction<?> action : group) {
            action.setEnabled(action.evaluateEnabledState());
        }
    }

    private boolean evaluateEnabledState() {
        // Enabled when at least one selected node passes both the filter and the class check.
        return getSelection().iterator().hasNext();
    }

    protected Iterable<T> getSelection() {
        // Takes the last node of each selected path and keeps those the filter accepts.
        Iterable<Object> i = Iterables.filter(Functions.transform(tree.getSelectionPaths(), LastPathComponent.INSTANCE), filter);

        return com.talnoro.utils.Iterables.checked(clazz, i);
    }
}
