/*
 * Plugs database connection resources into the application model's listener mechanism. For each
 * model and project it creates a DbConnectionPoolMediator bound to that project. It declares that
 * the listener handles only items of type database_connection_resource, and only add, remove,
 * rename, change and move events.
 */
package com.talnoro.ghTester.project.registries;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class DbConnectionPoolRegistryFactory implements IApplicationModelListenerFactory {

    @Override
    public IApplicationModelListener newInstance(IApplicationModel model, Project project) {
        return new DbConnectionPoolMediator(project);
    }

    @Override
    public EnumSet<ApplicationModelEventType> supportedEvents() {
        // Only these five item events are declared; the listener is not registered for any other
        // event type.
        return EnumSet.of(ApplicationModelEventType.ITEM_ADDED, ApplicationModelEventType.ITEM_REMOVED, ApplicationModelEventType.ITEM_RENAMED, ApplicationModelEventType.ITEM_CHANGED, ApplicationModelEventType.ITEM_MOVED);
    }

    @Override
    public Collection<String> supportedItems() {
        return Collections.singleton("database_connection_resource");
    }
}
