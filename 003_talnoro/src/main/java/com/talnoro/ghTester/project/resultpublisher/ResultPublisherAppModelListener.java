package com.talnoro.ghTester.project.resultpublisher;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * An application model listener for the result publisher feature.
 * Provides support for attaching result publisher report settings to test suites.
 */
public class ResultPublisherAppModelListener implements IApplicationModelListener {

	private Project m_project;

	public ResultPublisherAppModelListener(Project project) {
		m_project = project;
	}

	@Override
	public void applicationItemEvent(final ApplicationModelEvent event) {
		// Every event type other than item creation is ignored.
		if (event.getType().equals(ApplicationModelEvent.ApplicationModelEventType.ITEM_CREATED)) {
			// on item creation, add the default result publisher report settings
			// to the new test suite.
			WorkspaceJob job = new WorkspaceJob(GHMessages.ResultPublisherAppModelListener_addDefaultResult) {

				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					// The cast relies on the factory limiting events to test suite items.
					TestSuiteResource resource = (TestSuiteResource) event.getEditableResource(ResourceDeserialisationContext.createDefaultContext());
					ResultPublisherUtils.addDefaultsToNewSuite(m_project, event.getItem(), resource);
					return Status.OK_STATUS;
				}
			};
			// SHORT priority lets this small job run ahead of longer queued jobs.
			job.setPriority(Job.SHORT);
			job.schedule();
		}

	}
}
