/*
 * Runs blocking work behind a progress dialog and uses it to create projects on a results
 * registry. run wraps an UnsafeRunnable in an Eclipse Job, waits while the dialog runs it and
 * returns a Future that is already complete, holding the result or null. The project-creation
 * overloads go through run and turn the registry's response into an id by taking the last path
 * segment of the returned location. They fail with a formatted message when nothing comes back.
 * The reporting-URL helpers derive the base reporting address from automation server settings.
 */
package com.talnoro.ghTester.unifiedreporting.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.automationserver.AutomationServerClients;
import com.talnoro.ghTester.project.core.AutomationServerSettings;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.hcl.test.qs.URInstance;
import com.ibm.icu.text.MessageFormat;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This an utility class to make it easier to handle two thing:
 * <ol>
 * <li>Move the invocations from the UI thread to a progress dialog.</li>
 * <li>Handle the creation of the QuickStart projects.</li>
 * </ol>
 *
 */
public class URUtils {

	/**
	 * Work that may throw any exception; its return value becomes the value of the Future returned
	 * by run.
	 */
	public static interface UnsafeRunnable {
		Object run(IProgressMonitor monitor) throws Exception;
	}

	/**
	 * The dialog is built with the given show and hide delays, and invokeAndWait blocks until the
	 * job ends, so get on the returned Future never waits. A failure in the work completes the
	 * Future with null, and the job returns an ERROR status holding the exception.
	 */
	public static final Future<Object> run(UnsafeRunnable runable, String message, long showDelay, long hideDelay) {
		ProgressDialog dialog = new ProgressDialogBuilder(new JobInfo("Integration Tester", message, null))
		        .delays(showDelay, hideDelay)
		        .build();
		CompletableFuture<Object> value = new CompletableFuture<Object>();
		dialog.invokeAndWait(new Job(message) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
	            // A job already cancelled when it starts does no work and returns CANCEL_STATUS.
	            if (monitor.isCanceled()) {
	                return Status.CANCEL_STATUS;
	            }
	            monitor.setTaskName(message);
				try {
					value.complete(runable.run(monitor));
				} catch (Exception e) {
					value.complete(null);
					return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e);
				}
				return Status.OK_STATUS;
			}
		});
		// a job cancelled before or as it starts leaves the value unset
		value.complete(null);
		return value;
	}

	protected static String createProject(String name, URInstance m_qs) throws Exception {

		// The work posts the project through the registry; the dialog uses a show delay of 500 and
		// a hide delay of 0.
		Future<Object> projectId = run(pm -> m_qs.getResultsRegistry().postProject(name, pm),
				MessageFormat.format(GHMessages.URSettingsPreferences_QS_PREF_PROJECT_CREATE, name), 500, 0L);
		// A null result, from failure or cancellation, raises an exception whose create-error
		// message names the project.
		if (projectId != null && projectId.get() != null) {
			return (String) projectId.get();
		} else {
			throw new Exception(
					MessageFormat.format(GHMessages.URSettingsPreferences_QS_PREF_PROJECT_CREATE_ERR, name));
		}
	}

	private static String extractId(String locationHeader) {
		if (locationHeader == null) {
			return null;
		}
		try {
			return new Path(new URL(locationHeader).getFile()).lastSegment();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * Loads every published project and returns true as soon as one has exactly the given id.
	 */
	public static boolean checkIfProjectIdExists(URInstance m_qs, String id, IProgressMonitor monitor) throws IOException {
		return m_qs.getResultsRegistry().getPublishedProjects(monitor).stream().anyMatch(p -> p.getId().equals(id));
	}

	public static String createProject(URInstance m_qs, String name) throws Exception {
		// The string returned by the inner createProject is treated as a location header and
		// reduced to its id.
		return extractId(createProject(name, m_qs));
	}

	public static String createProject(String urlServer, String name) throws Exception {
		// An unparsable server URL throws MalformedURLException before any dialog is shown.
		return createProject(new URInstance(new URL(urlServer)), name);
	}

	public static String getUnifiedReportingURL(AutomationServerSettings ccsSettings) throws URISyntaxException{
		// toASCIIString percent-encodes any non-ASCII characters in the reporting URI.
		return AutomationServerClients.createBaseReportingUri(ccsSettings).toASCIIString();
	}

	/**
	 * The reporting URL of the server at the given URL; a URL that cannot be parsed is reported as
	 * an IOException.
	 */
	public static String getUnifiedReportingURL(String serverUrl) throws IOException {
		try {
			return getUnifiedReportingURL(new AutomationServerSettings(true, null, serverUrl, ServerProjectDescriptor.NO_PROJECT, false));
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

}
