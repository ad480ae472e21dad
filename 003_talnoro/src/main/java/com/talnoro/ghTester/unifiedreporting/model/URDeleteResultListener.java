/*
 * Removes the published registry result that matches a local execution when that execution is
 * deleted. preDelete lazily opens a registry connection from the project's automation server
 * settings, then looks up the execution and stores its root suite details in a field. postDelete
 * uses those stored details to find the published result by project id, resource id and start
 * time, and deletes it if one exists. preDelete must therefore run before postDelete for the same
 * instance. The registry, any connection error and the captured suite are all kept in fields
 * between the two calls.
 */
package com.talnoro.ghTester.unifiedreporting.model;

import com.talnoro.ghTester.Activator;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.ghTester.results.model.ExecutedSuiteDetails;
import com.talnoro.ghTester.results.model.IDeleteInstanceListener;
import com.talnoro.ghTester.unifiedreporting.ui.URUtils;
import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.resultsregistry.IPublishedResult;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;

public class URDeleteResultListener implements IDeleteInstanceListener {
	private final Project       project;
	/**
	 * Stays null until initConnection builds it, and postDelete does nothing while it is null.
	 */
	private IResultsRegistry    registry = null;
	/**
	 * Set when the registry URL cannot be parsed. After that, initConnection skips its body and
	 * does not try to connect again.
	 */
	private Exception           error;
	/**
	 * Written by preDelete and read by postDelete. It is not cleared after use.
	 */
	private ExecutedSuiteDetails testSuiteResult;
	
	public URDeleteResultListener(final Project m_project) {
		project = m_project;
	}
	
	private boolean initConnection() {
		if(registry == null && error == null) {

			URInstance qsInstance = null;
			try {
				// The URL is derived from the project definition's automation server settings each
				// time a connection is first attempted.
				String url = URUtils.getUnifiedReportingURL(project.getProjectDefinition().getServerSettings().getAutomationServerSettings());				
				qsInstance = new URInstance(new URL(url));
				
			} catch (MalformedURLException | URISyntaxException e1) {
				error = e1;
				// The failure is logged to the plugin log and false is returned, so preDelete
				// captures nothing.
				Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1));
				return false;
			}

			registry = qsInstance.getResultsRegistry();
		}

		return true;
	}

    @Override
    public void preDelete(Object instanceId, IProgressMonitor monitor) throws IOException {
    	if(!initConnection()) {
    		return;
    	}

    	// The execution's details are read here, before the delete, so that postDelete has what it
    	// needs to find the matching published result.
    	final ExecutedScenarioDetails d = this.project.getResultReader().getExecutedSuiteDetailsOfExecutionPk(instanceId);
    	// An unknown instance id leaves testSuiteResult unchanged.
    	if(d == null) {
    		return;
    	}

    	// The lookup keys on the outermost suite of the execution, not on the nested scenario that
    	// was found.
    	this.testSuiteResult = ExecutedScenarioDetails.getRootSuiteDetails(d);
    }

    

    @Override
    public void postDelete(Object instanceId, IProgressMonitor monitor) throws IOException {
    	// Both the captured suite and a connected registry are required; otherwise no remote call
    	// is made.
    	if(this.testSuiteResult == null || registry == null) {
    		return;
    	}

		String projectId = project.getProjectDefinition().getServerSettings().getAutomationServerSettings().getServerProject().getId();
		// The start time in milliseconds is wrapped in a Date so it can be matched against the
		// published result's start.
		IPublishedResult result = registry.getResult(
				projectId, 
				testSuiteResult.getResourceID(),
				new Date(testSuiteResult.getResult().getStartTime()),
				monitor);
		
		// If the registry has no matching result, nothing is deleted.
		if(result != null) {
			registry.deleteResult(projectId, result.getId(), monitor);
		}
    }

}
