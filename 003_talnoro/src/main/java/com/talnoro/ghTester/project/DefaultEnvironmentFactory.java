/*
 * Supplies per-project application-model listeners that pick the first usable environment as the
 * project's current environment.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * A simple implementation of the default environment logic. Switches the current environment over to be the 
 * default on the first successful load of a valid environment.
 */
public class DefaultEnvironmentFactory implements IApplicationModelListenerFactory
{
	@Override
	public IApplicationModelListener newInstance(IApplicationModel model, final Project project)
	{
		return new IApplicationModelListener() {

			@Override
			public void applicationItemEvent(ApplicationModelEvent evt) {
				// Acts only while no environment is selected; once an ID is set, later added
				// environments leave the selection alone.
				if( project.getEnvironmentRegistry().getEnvironmentID() == null ) {
					// A null resource means the added item could not be read as an environment, so
					// it is skipped and a later item can still be chosen.
					EnvironmentEditableResource resource = evt.getEditableResource(EnvironmentEditableResource.class, ResourceDeserialisationContext.createDefaultContext());
					if( resource != null ) {
						project.getEnvironmentRegistry().setEnvironmentID(evt.getItem().getID(), true);
					}
				}
			} 
		};
	}

	@Override
	public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
		// The listener is declared for item-added events only, so edits or removals of
		// environments never trigger a selection.
		return EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED);
	}

	@Override
	public Collection<String> supportedItems() {
		// Restricts the declared items to those of type "environment_resource".
		return Collections.singleton("environment_resource");
	}
}
