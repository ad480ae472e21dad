/*
 * Tells the application model when to create a TransportRegistry for a project and what it should
 * receive. It subscribes the registry to the add, remove, rename, change and move item events.
 * These events are limited to the resource types of the "Transports" template group, plus
 * "environment_resource".
 */
package com.talnoro.ghTester.project.registries;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public class TransportRegistryFactory implements IApplicationModelListenerFactory {

	@Override
	public IApplicationModelListener newInstance(IApplicationModel model, Project project) {
		// A new registry is built on each call and bound to the given project.
		return new TransportRegistry(project);
	}

	@Override
	public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
		return EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED, ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED, ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED, ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED,
				ApplicationModelEvent.ApplicationModelEventType.ITEM_MOVED);
	}

	@Override
	public Collection<String> supportedItems() {
		List<String> supportedResourceTypes = new ArrayList<String>();

		// The type list is rebuilt from the current templates on every call. If the group yields
		// two factories, the result holds three entries once the environment type is added.
		Collection<EditableResourceFactory> templatesOfGroup = EditableResourceManagerUtils.getTemplatesOfGroup("Transports");
		for (EditableResourceFactory editableResourceFactory : templatesOfGroup) {
			supportedResourceTypes.add(editableResourceFactory.getType());
		}

		// Added after the template types, so environment resources are covered even when the
		// "Transports" group has no templates.
		supportedResourceTypes.add("environment_resource");
		return supportedResourceTypes;
	}
}
