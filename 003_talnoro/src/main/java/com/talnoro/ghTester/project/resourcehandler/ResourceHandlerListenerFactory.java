/*
 * Creates a ResourceHandlerListener for each project and subscribes it to the five item events
 * that its switch dispatches. Events are restricted to the resource types for which
 * ResourceHandlerManager holds handlers.
 */
package com.talnoro.ghTester.project.resourcehandler;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.EnumSet;

public class ResourceHandlerListenerFactory implements IApplicationModelListenerFactory {

    @Override
    public IApplicationModelListener newInstance(IApplicationModel model, Project project) {
        // Only the project is passed on, because the listener reads the model from the project
        // when it needs one.
        return new ResourceHandlerListener(project);
    }

    @Override
    public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
        return EnumSet.of(
            ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED, ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED, ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED,
            ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED, ApplicationModelEvent.ApplicationModelEventType.ITEM_MOVED);
    }

    @Override
    public Collection<String> supportedItems() {
        // The manager's type set is fixed at its first initialisation, covering the schema source
        // handler and the extension point contributions read then.
        return ResourceHandlerManager.INSTANCE.getTypes();
    }
}
