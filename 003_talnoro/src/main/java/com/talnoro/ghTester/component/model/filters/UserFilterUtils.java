/*
 * Builds, applies and removes a chain of "user" filter models that wrap the tree's unfiltered
 * model, while keeping any search filter as the outermost layer. The chain runs from the
 * unfiltered model through a leaf type filter, then a pattern filter, then a root filter. Removal
 * walks from the outermost layer inward and disposes each filter after the layers beneath it.
 * Automatic root selection marks which branches hold leaves and then descends to the deepest node
 * where the leaves branch or appear directly.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.FilterProperties;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.VirtualFolderFilterModel;
import com.talnoro.ghTester.search.SearchFilterUtils;

import java.util.HashMap;
import java.util.Map;

public final class UserFilterUtils {
    private UserFilterUtils() {
        // static methods only
    }

    /**
     * Whether any "user" filter is applied or not
     * @param tree  the tree
     * @return <code>true</code> if a "user" filter is applied
     */
    public static boolean userFilterApplied(ComponentTree tree) {
        ComponentTreeModel currentModel = tree.getModel();
        ComponentTreeModel unfilteredModel = tree.getUnfilteredModel();

        // A current model equal to the unfiltered one means no filter of any kind is in place.
        if(!currentModel.equals(unfilteredModel)) {
            if(SearchFilterUtils.searchFilterApplied(tree)) {
                // When a search filter is applied, it is taken to be the outermost layer, so a
                // user filter exists only if the model beneath it differs from the unfiltered one.
                FilterModel searchFilter = (FilterModel)currentModel;
                return !searchFilter.getModel().equals(unfilteredModel);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Apply the user filter to the tree model
     * @param tree  the tree
     */
    public static void applyUserFilter(ComponentTree tree) {
        FilterModel searchFilter = null;
        if(SearchFilterUtils.searchFilterApplied(tree)) {
            searchFilter = (FilterModel)tree.getModel();

            // Only the layers beneath the search filter are removed. The search filter object
            // itself is kept and later pointed at the new chain.
            searchFilter.dispose();
            removeFilter(searchFilter.getModel(), tree.getUnfilteredModel());

        } else {
            removeUserFilter(tree);
        }

        ComponentTreeModel userFilters = buildFilters(tree.getFilterProperties(), tree.getUnfilteredModel() );

        if(searchFilter != null) {
            // The tree is switched to the unfiltered model before the search filter's inner model
            // is replaced, so the search filter is reattached only once it wraps the new chain.
            tree.setModel(tree.getUnfilteredModel());
            searchFilter.setModel(userFilters);

            tree.setModel(searchFilter);
        } else {
            tree.setModel(userFilters);
        }
        tree.firePropertyChange("userfilterchanged", false, true);
    }

    /**
     * Removes the "user" filter from the tree model
     *
     * @param tree  the tree
     */
    public static void removeUserFilter(ComponentTree tree) {
        ComponentTreeModel currentModel = tree.getModel();
        ComponentTreeModel unfilteredModel = tree.getUnfilteredModel();
        removeFilter(currentModel, unfilteredModel );
    }

    /**
     * Each option wraps the result of the previous one. The root filter is outermost, so the
     * automatic root is computed on the already-filtered chain. With no option enabled, the
     * unfiltered model is returned unchanged.
     */
    private static final ComponentTreeModel buildFilters(FilterProperties props, ComponentTreeModel filtermodel) {
        if (props.useLeafTypeFilter()){
            // Include mode with a null general list means only leaf children are type-checked, and
            // branch nodes pass through.
            filtermodel = new TypeFilterModel(filtermodel, true, null, props.getIncludedLeafTypes());
        }

        if (props.usePatternFilter()){
            filtermodel = new PatternFilterModel(filtermodel, true, null, props.getPatterns());
        }

        // The root filter is applied last.
        if(props.useRootFilter()) {
            if(props.useAutoRootMode()) {
                filtermodel = new RootFilterModel(filtermodel, getAutomaticRootID(filtermodel));
            } else {
                filtermodel = new RootFilterModel(filtermodel, props.getManualRootID());
            }
        }

        return filtermodel;
    }


    /**
     * The recursion reaches the innermost filter first, so inner filters are disposed before outer
     * ones. It stops at the unfiltered model or at a VirtualFolderFilterModel, which leaves that
     * model and everything beneath it in place.
     */
    private static final void removeFilter(ComponentTreeModel current, ComponentTreeModel unfiltered) {

        if(current instanceof VirtualFolderFilterModel) {
            return;
        }

        if(!current.equals(unfiltered)) {
            if(current instanceof FilterModel) {
                FilterModel filterModel = (FilterModel)current;
                removeFilter(filterModel.getModel(), unfiltered);
                filterModel.dispose();
            }
        }
    }

    /**
     * The underlying logic for choosing a different root ID for the tree
     *
     * @param filtermodel
     * @return A new root ID, or <code>null</code> if impossible
     */
    private static String getAutomaticRootID(ComponentTreeModel filtermodel) {
        IComponentNode currentRoot = (IComponentNode)filtermodel.getRoot();
        Map<IComponentNode, Boolean> hasLeafDescendentMap = new HashMap<IComponentNode, Boolean>();

        // A false result means no leaf exists anywhere under the root, and no automatic root is
        // chosen.
        if(populateHasLeafDescendentMap(currentRoot, hasLeafDescendentMap, filtermodel)) {
            return calculateRootID(currentRoot, hasLeafDescendentMap, filtermodel);
        }

        return null;
    }

    /**
     * Working from the back, this recursive function locates all
     * nodes which contain a leaf descendant
     * @param parent
     * @param map The map to store results in
     * @return <code>true</code> if parent has a leaf descendant.
     */
    private static boolean populateHasLeafDescendentMap(IComponentNode parent, Map<IComponentNode, Boolean> map, ComponentTreeModel filtermodel) {
        boolean hasLeaf = false;
        // Only non-leaf nodes get a map entry, recorded after all their children have been
        // visited.
        if(!parent.getComponentNodeType().isLeaf()) {
            int childCount = filtermodel.getChildCount(parent);
            for(int i = 0; i < childCount; i++) {
                IComponentNode child = (IComponentNode)filtermodel.getChild(parent, i);
                if(child.getComponentNodeType().isLeaf()) {
                    hasLeaf = true;
                } else {
                    boolean recursedValue = populateHasLeafDescendentMap(child, map, filtermodel);
                    if(recursedValue) {
                        hasLeaf = true;
                    }
                }
            }

            map.put(parent, hasLeaf);
        }

        return hasLeaf;
    }

    /**
     * Walks down while a node has exactly one child branch containing leaves, and stops at the
     * first node that has a direct leaf child or more than one such branch. For example, Root→A→B
     * where B holds leaves yields B. If Root had two branches, A and C, each with leaves, the
     * result would be Root.
     */
    private static String calculateRootID(IComponentNode parent, Map<IComponentNode, Boolean> map, ComponentTreeModel filtermodel) {
        IComponentNode potentialRoot = null;
        if(map.containsKey(parent)) {
            boolean hasLeafDescendant = map.get(parent).booleanValue();
            if(hasLeafDescendant) {
                potentialRoot = parent;
            }

            int childrenWithLeafDescendantCount = 0;
            boolean directLeafChild = false;
            IComponentNode firstBranchChild = null;

            // The scan ends at the first direct leaf child, because that alone fixes this node as
            // the root.
            for(int i = 0; i < filtermodel.getChildCount(parent); i++) {
                IComponentNode child = (IComponentNode)filtermodel.getChild(parent, i);
                if(filtermodel.isLeafComponent(child)) {
                    directLeafChild = true;
                    break;
                }

                if(map.get(child).booleanValue()) {
                    childrenWithLeafDescendantCount++;
                    if(firstBranchChild == null) {
                        firstBranchChild = child;
                    }
                }
            }

            if (directLeafChild || childrenWithLeafDescendantCount>1 ){
                return potentialRoot.getID();
            }else{
                return calculateRootID(firstBranchChild, map, filtermodel);
            }
        }else{
            return null;
        }
    }


}
