/*
 * Builds listeners that drop a project's cached data for a test data set whenever that item
 * changes or is removed.
 */
package com.talnoro.ghTester.datasource;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Expires cached test data when a test data set resource is changed or removed.
 */
public class TestDataSetCacheModelListenerFactory implements IApplicationModelListenerFactory {

    @Override
    public IApplicationModelListener newInstance(IApplicationModel model, final Project project) {
        // Keeps the project passed in here, so each listener expires entries only in that
        // project's cache.
        return new IApplicationModelListener() {

            @Override
            public void applicationItemEvent(ApplicationModelEvent event) {
                // Drops the cached data stored under the item's ID, so the next request rebuilds
                // it from the changed item; after a removal the stale entry is discarded.
                project.getDataSourceCache().expire(event.getItem().getID());
            }
        };
    }

    @Override
    public Collection<String> supportedItems() {
        // Limits listening to items whose templates belong to the "Test Data Sets" group.
        return EditableResourceManager.INSTANCE.getTemplateIDsOfGroup("Test Data Sets");
    }

    @Override
    public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
        // Only changes and removals make cached data stale.
        return EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED, ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED);
    }

}
