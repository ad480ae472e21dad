/*
 * Creates the CertificationSuiteRegistry instance for an application model and its project.
 * REGISTRY_ID is the key that CertificationSuiteRegistry.getInstance uses to fetch that instance
 * back. It declares an empty set of supported items and no event types.
 */
package com.talnoro.ghTester.gui.resultpublisher.centrasite;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class CertificationSuiteRegistryFactory implements IApplicationModelListenerFactory {

	/**
	 * Must match the key passed in CertificationSuiteRegistry.getInstance; changing it on one side
	 * only breaks the cast lookup.
	 */
	public static final String REGISTRY_ID = "CertificationSuiteRegistryFactory"; //$NON-NLS-1$
	
	public IApplicationModelListener newInstance(IApplicationModel model, Project project) {
		return new CertificationSuiteRegistry(project, model);
	}

	public Collection<String> supportedItems() {
		return Collections.emptySet();
	}

	public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
		return EnumSet.noneOf(ApplicationModelEvent.ApplicationModelEventType.class);
	}

}
