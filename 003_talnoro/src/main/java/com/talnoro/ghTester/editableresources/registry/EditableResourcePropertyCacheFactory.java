/*
 * Creates one EditableResourcePropertyCache per application model and project, and tells the model
 * which events and items the cache listens to. It subscribes to every item.
 */
package com.talnoro.ghTester.editableresources.registry;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.EnumSet;

public class EditableResourcePropertyCacheFactory implements IApplicationModelListenerFactory {

	@Override
	public IApplicationModelListener newInstance(IApplicationModel model, Project project) {
		return new EditableResourcePropertyCache(model, project);
	}

	@Override
	public EnumSet<ApplicationModelEventType> supportedEvents() {
		// This set should match the cases handled in
		// EditableResourcePropertyCache.applicationItemEvent. Dropping ITEM_REMOVED, for example,
		// would leave entries for deleted resources in the cache.
		return EnumSet.of(ApplicationModelEventType.ITEM_ADDED,
				ApplicationModelEventType.ITEM_REMOVED,
				ApplicationModelEventType.ITEM_RENAMED,
				ApplicationModelEventType.ITEM_CHANGED,
				ApplicationModelEventType.ITEM_MOVED);
	}

	@Override
	public Collection<String> supportedItems() {
		return IApplicationModel.ALL_ITEMS;
	}
}
