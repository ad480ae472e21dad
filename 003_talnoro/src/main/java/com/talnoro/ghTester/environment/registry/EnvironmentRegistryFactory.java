/*
 * Creates, once per project and application model, the listener that keeps an EnvironmentRegistry
 * in step with the model. The two supported methods act as a filter: only the five item events
 * listed, on items of type "environment_resource", are meant to reach it. The environment listener
 * handed to the registry only writes FINE-level log records.
 */
package com.talnoro.ghTester.environment.registry;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentListener;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the project's environment registry (looked up under the id "environment"), which follows the
 * environment resources of the application model. Changes to the user's environment are traced to the log.
 */
public class EnvironmentRegistryFactory implements IApplicationModelListenerFactory {

	private static final Logger LOGGER = Logger.getLogger(EnvironmentRegistryFactory.class.getName());

	@Override
	public IApplicationModelListener newInstance(final IApplicationModel model, final Project project) {
		// Each call builds a fresh registry from the project definition. Nothing is shared between
		// instances.
		return new EnvironmentRegistry(project.getProjectDefinition(), model, new EnvironmentListener() {
			@Override
			public void environmentChanged(final Environment environment) {
				// A null environment is logged as a null name instead of being dereferenced.
				LOGGER.log(Level.FINE, "Environment changed: {0}", environment == null ? null : environment.getName()); //$NON-NLS-1$
			}

			@Override
			public void environmentPropertyChange(final int propertyChange, final String property, final Environment environment) {
				// Logs the property name and its numeric change code. The environment argument
				// itself is not logged.
				LOGGER.log(Level.FINE, "Environment property {0} changed ({1})", new Object[] { property, propertyChange }); //$NON-NLS-1$
			}
		});
	}

	@Override
	public EnumSet<ApplicationModelEventType> supportedEvents() {
		// The events EnvironmentRegistry.applicationItemEvent acts on.
		return EnumSet.of(ApplicationModelEventType.ITEM_ADDED, ApplicationModelEventType.ITEM_REMOVED, ApplicationModelEventType.ITEM_RENAMED, ApplicationModelEventType.ITEM_CHANGED, ApplicationModelEventType.ITEM_MOVED);
	}

	@Override
	public Collection<String> supportedItems() {
		// An immutable one-element set holding the single item type the registry follows.
		return Collections.singleton("environment_resource"); //$NON-NLS-1$
	}
}
