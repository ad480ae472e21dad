/*
 * Hooks the LTPA registry into the application model. newInstance builds a new registry on each
 * call and passes on only the project. The factory declares the five event types the registry's
 * switch handles and limits the item types to "ltpa_endpoint_resource".
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

public class LTPAEndpointEditableResourceRegistryFactory implements IApplicationModelListenerFactory {


    @Override
    public IApplicationModelListener newInstance(final IApplicationModel model, final Project project) {
        return new LTPAEndpointEditableResourceRegistry(project);
    }

    @Override
    public EnumSet<ApplicationModelEventType> supportedEvents() {
        // These five types are exactly the cases the registry dispatches on.
        return EnumSet.of(ApplicationModelEventType.ITEM_ADDED, ApplicationModelEventType.ITEM_REMOVED, ApplicationModelEventType.ITEM_RENAMED, ApplicationModelEventType.ITEM_CHANGED, ApplicationModelEventType.ITEM_MOVED);
    }

    @Override
    public Collection<String> supportedItems() {
        // Arrays.asList returns a fixed-size list holding the single item type.
        return Arrays.asList(new String[] { "ltpa_endpoint_resource" });
    }

}
