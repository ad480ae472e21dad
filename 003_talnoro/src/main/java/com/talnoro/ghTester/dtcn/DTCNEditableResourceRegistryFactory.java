/*
 * Registers the single shared DTCNEditableResourceRegistry as an application-model listener. It
 * limits that listener to the "dtcn_resource" item type and the item events that the registry's
 * applicationItemEvent handles.
 */
package com.talnoro.ghTester.dtcn;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

/**
 * Factory for this resource registry
 */
public class DTCNEditableResourceRegistryFactory implements IApplicationModelListenerFactory
{
    @Override
    public IApplicationModelListener newInstance( IApplicationModel model, Project project )
    {
        // Every call returns the same singleton whatever the model and project. The project
        // argument is not used, so the registry's project is set only through initialize.
        return DTCNEditableResourceRegistry.getInstance();
    }

    @Override
    public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents()
    {
        // This set must match the registry's switch: added, renamed, changed and moved update the
        // profile map, and removed drops the entry.
        return EnumSet.of(
                ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_MOVED );
    }

    @Override
    public Collection<String> supportedItems()
    {
        // The registry checks the same constant again, so the two filters agree.
        return Arrays.asList( DTCNEditableResource.TEMPLATE_TYPE );
    }

}
