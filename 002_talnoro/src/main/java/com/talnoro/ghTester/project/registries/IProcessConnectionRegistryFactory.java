/*
 * Plugs IProcessConnectionRegistry into the application model's listener mechanism. Each
 * newInstance call creates a fresh registry for the given project. That registry is told about
 * additions, removals, renames, changes and moves, and only for iprocess_connection_resource
 * items.
 */
package com.talnoro.ghTester.project.registries;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class IProcessConnectionRegistryFactory implements IApplicationModelListenerFactory {

    @Override
    public IApplicationModelListener newInstance(IApplicationModel model, Project project) {
        // The model argument is not used, because the registry reaches the model through the
        // project.
        return new IProcessConnectionRegistry(project);
    }

    @Override
    public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
        // These five types match the cases that IProcessConnectionRegistry.applicationItemEvent
        // handles.
        return EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_MOVED);
    }

    @Override
    public Collection<String> supportedItems() {
        return Collections.singleton("iprocess_connection_resource"); //$NON-NLS-1$
    }

}
