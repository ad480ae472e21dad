/*
 * Creates, for a project's application model, an IdentityStoreEditableResourceRegistry as
 * listener, declared for add, remove, rename, change and move events on items of the identity
 * store resource type.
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

public class IdentityStoreEditableResourceRegistryFactory implements IApplicationModelListenerFactory{

	@Override
	public IApplicationModelListener newInstance(final IApplicationModel applicationModel, final Project project) {
		// The application model argument is not used; the registry is built from the project
		// alone.
		return new IdentityStoreEditableResourceRegistry(project);
	}

	@Override
	public EnumSet<ApplicationModelEventType> supportedEvents() {
		return EnumSet.of(ApplicationModelEventType.ITEM_ADDED, ApplicationModelEventType.ITEM_REMOVED,
				ApplicationModelEventType.ITEM_RENAMED, ApplicationModelEventType.ITEM_CHANGED, ApplicationModelEventType.ITEM_MOVED);
	}

	@Override
	public Collection<String> supportedItems() {
		// Matches the key that IdentityStoreEditableResource returns from getType.
		return Arrays.asList(IdentityStoreEditableResource.TEMPLATE_TYPE);
	}

}
