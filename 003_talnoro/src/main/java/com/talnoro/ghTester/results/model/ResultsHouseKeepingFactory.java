/*
 * Supplies a listener that, when an application model item is removed, asks the project's results
 * reader to mark that item's results as archived. supportedEvents and supportedItems restrict it
 * to ITEM_REMOVED events on all item types.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * House keeping of the ResultsBrowser application model
 *
 */
public final class ResultsHouseKeepingFactory implements IApplicationModelListenerFactory {

	@Override
	public IApplicationModelListener newInstance(final IApplicationModel model, final Project project) {

		//no listener when running under the migration tool
		if (System.getProperty("MIGRATION_TOOL") != null) {
		    // Any value of the MIGRATION_TOOL system property, even an empty one, means no
		    // listener is created.
		    return null;
		}

		return new IApplicationModelListener() {
			@Override
			public void applicationItemEvent(final ApplicationModelEvent event) {
				//keep the results db in sync with the project
				try {
					//if results db configured
					if (StringUtils.isNotBlank(project.getProjectDefinition().getDatabaseConnectionPoolParameters().getDriverClass())) {
						// Archiving runs only when a database driver class is configured; a blank
						// or missing driver class means this does nothing.
						project.getResultReader().setArchived(event.getItem(), project);
					}
				}
				catch (final RuntimeException rex) {
					// A RuntimeException, including a NullPointerException from the configuration
					// chain, is logged as a warning and is not passed on to the caller of
					// applicationItemEvent.
					Logger.getLogger(ResultsHouseKeepingFactory.class.getName()).log(Level.WARNING, rex.toString()); //non fatal
				}
			}
		};
	}

	@Override
	public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
		return EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED);
	}

	@Override
	public Collection<String> supportedItems() {
		return IApplicationModel.ALL_ITEMS;
	}
}
