package com.talnoro.ghTester.gui.workspace.actions;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Delete action for physical component nodes. It warns the user when logical items are bound to
 * the nodes being deleted.
 */
public class PhysicalDeleteAction extends DeleteAction<IComponentNode> {

    private final NoChildrenAndUnconnectedPredicate m_noChildrenPredicate;

    /**
     * Predicate to ensure the node does not have any children and is not the unconnected virtual folder.
     */
    private static class NoChildrenAndUnconnectedPredicate implements Predicate<IComponentNode> {
        /**
         * The tree model is queried each time apply runs, so children added after construction
         * still block deletion.
         */
        private final ComponentTree m_tree;

        public NoChildrenAndUnconnectedPredicate(ComponentTree tree) {
            m_tree = tree;
        }

        @Override
        public boolean apply(IComponentNode node) {
                    //Cannot delete nodes with children and cannot delete the unconnected virtual node.
            return m_tree.getModel().getChildren(node).isEmpty() && !node.getID().equals("__UNCONNECTED_VIRTUAL_FOLDER__"); //$NON-NLS-1$
        }
    }

    /**
     * Constructor.
     * 
     * @param project The project.
     * @param parentComponent The parent component of the action menu.
     * @param tree The tree on which the action is to be performed.
     */
    public PhysicalDeleteAction(Project project, Component parentComponent, ComponentTree tree) {
        super(project, parentComponent, tree.getSelectionProvider());

        // Must be assigned before setDeletionPredicate is called below, because the override reads
        // this field.
        this.m_noChildrenPredicate = new NoChildrenAndUnconnectedPredicate(tree);
        // Passing null installs the no-children rule on its own.
        setDeletionPredicate(null);
    }

    /**
     * Ensure the node has no children added to the predicate that it is passed.
     * @see com.talnoro.ghTester.gui.workspace.actions.DeleteAction#setDeletionPredicate(com.google.common.base.Predicate)
     */
    @Override
    public void setDeletionPredicate(Predicate<IComponentNode> hierarchyPredicate) {
        // The no-children rule always applies. It is used alone for null, or and-ed with the
        // caller's predicate, so no caller can remove it.
        if (hierarchyPredicate == null) {
            super.setDeletionPredicate(m_noChildrenPredicate);
        } else {
            super.setDeletionPredicate(Predicates.and(m_noChildrenPredicate, hierarchyPredicate));
        }
    }

    @Override
    protected String getMessage(Map<IComponentNode, Collection<IComponentNode>> roots, IComponentNode tn, String name, boolean isDeletingFromEditor, int count) {
        // Only the keys of roots (the top-level nodes) are checked for bound logical items.
        Set<IComponentNode> heads = roots.keySet();

            List<String> boundLogicalItemDisplayNames = X_getBoundLogicalItemPaths(heads);
            // With no bound logical items the base class message is kept. Otherwise the warning
            // that lists them replaces it.
            if (boundLogicalItemDisplayNames.isEmpty()) {
                //No bound logical items
                return super.getMessage(roots, tn, name, isDeletingFromEditor, count);
            }
            // Singular or plural wording for the physical side depends on the number of heads, not
            // on count.
            return X_createDeletionText(boundLogicalItemDisplayNames, heads.size() > 1);
    }

    @Override
    protected void doDelete(Collection<IComponentNode> items) {
        super.doDelete(items);
    }

    /**
     * Get the formatted names of the logical items bound to the specified physical items.
     * @param physicalItemNodes The physical items.
     * @return The names of the logical items.
     */
    private List<String> X_getBoundLogicalItemPaths(Set<IComponentNode> physicalItemNodes) {
        List<String> ret = new ArrayList<String>();
                
        IApplicationModel model = getProject().getApplicationModel();
        // Each bound logical ID adds one display path, in the iteration order of the returned set.
        for (String id : X_getBoundLogicalIDsForPhysicalItems(physicalItemNodes)) {
            ret.add(ApplicationModelPathUtils.getDisplayPathForID(id, model));
        }
        
        return ret;
    }
    
    /**
     * Get the IDs of all logical items bound to the specified physical items.
     * @param physicalItemNodes The physical items.
     * @return The IDs.
     */
    private Set<String> X_getBoundLogicalIDsForPhysicalItems(Set<IComponentNode> physicalItemNodes) {
        return EnvironmentUtils.getAllBoundLogicalIDs(X_getPhysicalItemIDList(physicalItemNodes), getProject().getEnvironmentRegistry());
    }
    
    private List<String> X_getPhysicalItemIDList(Collection<IComponentNode> physicalItemNodes) {
        List<String> ret = new ArrayList<String>();
                
        for (IComponentNode node : physicalItemNodes) {
            ret.add(node.getID());
        }
        
        return ret;
    }

    private String X_createDeletionText(List<String> boundLogicalItemsNames, boolean multiplePhyiscalItems) {
        StringBuilder logicalComponents = new StringBuilder();
        
        ListIterator<String> it = boundLogicalItemsNames.listIterator();
        while (it.hasNext()) {
            // Worked example: ["A","B","C"] gives 'A', 'B' and 'C'. ["A","B"] gives 'A' and 'B'.
            // ["A"] gives 'A'.
            logicalComponents.append("'" + it.next() + "'");
            
            if (it.hasNext()) {
                // nextIndex equals the last index when exactly one name remains after the current
                // one, so the final separator is " and ".
                if (it.nextIndex() == boundLogicalItemsNames.size() - 1) {
                    //We have two components remaining to print. Use 'and' for the separator
                    logicalComponents.append(" and ");
                } else {
                    logicalComponents.append(", ");
                }
            }
        }
        
        // There are four message variants: one or several logical names, crossed with one or
        // several physical heads. The joined list is passed as argument {0}.
        final boolean multipleLogicalItems = boundLogicalItemsNames.size() > 1;
        if (multipleLogicalItems) {
            if (multiplePhyiscalItems) {
                return MessageFormat.format(GHMessages.PhysicalDeleteAction_multipleLogicalMultiplePhysical, logicalComponents);
            } else {
                return MessageFormat.format(GHMessages.PhysicalDeleteAction_multipleLogicalSinglePhysical, logicalComponents);
            }
        } else {
            if (multiplePhyiscalItems) {
                return MessageFormat.format(GHMessages.PhysicalDeleteAction_singleLogicalMultiplePhysical, logicalComponents);
            } else {
                return MessageFormat.format(GHMessages.PhysicalDeleteAction_singleLogicalSinglePhysical, logicalComponents);
            }
        }
    }
}
