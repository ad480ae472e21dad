/*
 * Filter model for the component tree that keeps the entries with the given resource IDs and their
 * ancestors, computed from the application model once at construction. Replacing the tree model
 * empties the inherited child cache first, so children cached for the earlier model are not
 * reused.
 */
package com.talnoro.ghTester.search.ui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.IDFilterModel;

import java.util.Collection;

public class SearchFilterModel extends IDFilterModel {

    public SearchFilterModel(IApplicationModel appModel, Collection<String> resourceIDs) {
        this(null, appModel, resourceIDs);
    }

    private SearchFilterModel(ComponentTreeModel model, IApplicationModel appModel, Collection<String> resourceIDs) {
        super(model, true, ApplicationModelUtils.getAncestorIdsSet(appModel, resourceIDs));
    }

    @Override
    public void setModel(ComponentTreeModel model) {
        m_cachedChildren.clear();
        super.setModel(model);
    }
}
