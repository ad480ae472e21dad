/*
 * Registers itself as a project listener and, when the application model is initialised, creates
 * the DestinationProviderContext from the event's project so that SAP destination registration can
 * resolve transports.
 */
package com.talnoro.sap;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.sap.JCo.DestinationProviderContext;

class SAPApplicationModelListener implements IApplicationModelListener, ProjectListener {
	public SAPApplicationModelListener(Project project) {
		project.addProjectListener(this);
	}

	@Override
	public void applicationItemEvent(ApplicationModelEvent event) {
		
	}

	@Override
	public void projectEvent(ProjectEvent event) {
		switch (event.getType()) {
		case APP_MODEL_INITIALISED:
			// createContext keeps only the first project, so a later initialisation leaves the
			// context unchanged.
			DestinationProviderContext.createContext(event.getProject());
			break;
		}
	}
}
