/*
 * Registers a listener for identity resources with the application model. It asks to be notified
 * of add, remove, rename, change and move events, but only for items of the identity resource
 * template type.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

public class IdentityEditableResourceRegistryFactory implements IApplicationModelListenerFactory {

	@Override
	public IApplicationModelListener newInstance(IApplicationModel model,
			Project project) {
		// Each call returns a new registry; the model and project arguments are not passed to it.
		return new IdentityEditableResourceRegistry();
	}

	@Override
	public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
		return EnumSet.of(
				ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED,
				ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED,
				ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED,
				ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED,
				ApplicationModelEvent.ApplicationModelEventType.ITEM_MOVED
				);
	}

	@Override
	public Collection<String> supportedItems() {
		// A fixed-size list holding one item type.
		return Arrays.asList(IdentityEditableResource.TEMPLATE_TYPE);
	}

}
