/*
 * Creates the SAP project listener only when the JCo classes can be loaded, so a project without
 * the SAP library on its classpath gets no listener. It subscribes to no application model events
 * and no items, because its listener works through project events.
 */
package com.talnoro.sap;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class SAPAppplicationModelListenerFactory implements IApplicationModelListenerFactory {
	@Override
	public IApplicationModelListener newInstance(IApplicationModel applicationModel, Project project) {
		
		try {
			// Catching Throwable also covers NoClassDefFoundError and other linkage errors, not
			// only ClassNotFoundException.
			Class.forName("com.sap.conn.jco.ext.DestinationDataProvider");
		} catch (Throwable e) {
			return null; // JCo classes are not available.
		}
		
		return new SAPApplicationModelListener(project);
		
	}

	@Override
	public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
		return EnumSet.noneOf(ApplicationModelEvent.ApplicationModelEventType.class);
	}

	@Override
	public Collection<String> supportedItems() {
		return Collections.emptyList();
	}

}
