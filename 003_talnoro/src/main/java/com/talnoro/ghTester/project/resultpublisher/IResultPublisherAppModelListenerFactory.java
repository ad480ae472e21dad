/*
 * Declares the item and event filters under which a ResultPublisherAppModelListener is attached to
 * the application model: test_suite_resource items and ITEM_CREATED events only.
 */
package com.talnoro.ghTester.project.resultpublisher;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class IResultPublisherAppModelListenerFactory implements
		IApplicationModelListenerFactory {

	@Override
	public IApplicationModelListener newInstance(IApplicationModel applicationModel, Project project) {
		// Makes a new listener on each call, bound to the given project; the applicationModel
		// argument is not used.
		return new ResultPublisherAppModelListener(project);
	}

	@Override
	public Collection<String> supportedItems() {
		// The returned set is immutable.
		return Collections.singleton("test_suite_resource");
	}

	@Override
	public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
		// Creation is the only event declared, so a listener built here is set up to react when a
		// test suite is created.
		return EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CREATED);
	}
}
