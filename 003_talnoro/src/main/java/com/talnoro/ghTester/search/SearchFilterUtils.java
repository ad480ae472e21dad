/*
 * Static helpers that narrow a ComponentTree to search hits by wrapping its model in a search
 * FilterModel. applySearchFilter runs the project search through SearchResourceUtils and keeps
 * only the hit IDs. It then removes any existing search filter and installs a new filter around
 * the unfiltered model. removeSearchFilter disposes the wrapper and restores its inner model. A
 * cancelled search leaves the tree's model as it was.
 */
package com.talnoro.ghTester.search;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.search.ui.SearchFilterModel;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.OperationCanceledException;

public final class SearchFilterUtils {

    private SearchFilterUtils() {
        // no instances
    }

    public static boolean searchFilterApplied(final ComponentTree tree) {
        // A tree counts as filtered only when its current model is a SearchFilterModel.
        return tree.getModel() instanceof SearchFilterModel;
    }

    public static void applySearchFilter(final ComponentTree tree) {
        try {
            // The search runs before any removal, so a cancellation thrown here leaves the current
            // filter in place.
            final List<String> searchFilter = X_search(tree);

            // Removing first means the new filter wraps the underlying model instead of stacking
            // on an older filter.
            removeSearchFilter(tree);
            tree.setModel(X_buildFilters(tree, searchFilter));
        } catch (final OperationCanceledException e) {
            // ignore
        }
    }

    public static void removeSearchFilter(final ComponentTree tree) {
        if (searchFilterApplied(tree)) {
            final FilterModel filterModel = (FilterModel) tree.getModel();

            // The filter is disposed before the tree is pointed back at the model it wrapped.
            filterModel.dispose();
            tree.setModel(filterModel.getModel());
        }
    }

    private static FilterModel X_buildFilters(final ComponentTree tree, final List<String> searchFilterList) {
        final FilterModel searchFilter = FilterModelFactory.createSearchFilter(tree.getApplicationModel(), searchFilterList);
        searchFilter.setModel(tree.getModel());

        return searchFilter;
    }

    private static List<String> X_search(final ComponentTree tree) {
        final Project project = tree.getProject();
        final SearchResourceProperties criteria = tree.getSearchProperties();

        final List<IApplicationItem> searchResultList = SearchResourceUtils.search(tree, project, criteria);

        // No hits yields an immutable empty list, and the filter is still installed with no IDs.
        if (!searchResultList.isEmpty()) {
            final List<String> ret = new ArrayList<String>();

            for (final IApplicationItem aSearchResultList : searchResultList) {
                ret.add(aSearchResultList.getID());
            }

            return ret;
        } else {
            return Collections.emptyList();
        }
    }

}
