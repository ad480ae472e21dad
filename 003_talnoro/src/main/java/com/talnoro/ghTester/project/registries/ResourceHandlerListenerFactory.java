/*
 * Lets the application model create a ResourceHandlerListener for a project and states which
 * events and item types that listener receives. The event set is the five item event types the
 * listener's switch acts on. The item types come from ResourceHandlerManager, the same registry
 * the listener queries for handlers on each event.
 */
package com.talnoro.ghTester.project.registries;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.resourcehandler.ResourceHandlerManager;

import java.util.Collection;
import java.util.EnumSet;

public class ResourceHandlerListenerFactory implements IApplicationModelListenerFactory {

	@Override
	public IApplicationModelListener newInstance( IApplicationModel applicationModel, Project project) {
		// The application model argument is not used; the listener reads the model from the
		// project when it needs one, and it registers itself as a project listener on
		// construction.
		return new ResourceHandlerListener(project);
	}

	@Override
	public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
		return EnumSet.of(
				ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED,
				ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED,
				ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED,
				ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED,
				ApplicationModelEvent.ApplicationModelEventType.ITEM_MOVED);
	}

	@Override
	public Collection<String> supportedItems() {
		// The type list is read from the manager each time this is called, not fixed when the
		// factory is created.
		return ResourceHandlerManager.getInstance().getTypes();
	}

}
