/*
 * Fetches this project's metadata from a server domain in an Eclipse job and keeps it for later
 * reading. run asks the RTCP system client for it by domain name, project ID and the project's
 * security token, and stores the result. Each failure kind gets its own log entry, and all of them
 * end in an ERROR status.
 */
package com.talnoro.ghTester.stub.publish;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.greenhat.vie.comms.deployment1.ProjectMetadataContainer;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl.SecurityToken;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.ibm.rational.rit.rtcpclient.system.RTCPSystemClient;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job to get all the various data associated with a project that has been published to a server.
 *
 */
public final class GetServerProjectDataJob extends Job {

	private static final Logger logger = Logger.getLogger(GetServerProjectDataJob.class.getName());

	private final String ghServerUrl;
	private final String domainName;
	private final Project project;

	/**
	 * Null until a run returns a container, and still null after a null domain or an unrecognised
	 * response; a failing run keeps the previous value.
	 */
	private ProjectMetadataContainer projectMetadataContainer;

	public GetServerProjectDataJob(String ghServerUrl, String domainName, Project project) {
		super(GHMessages.EnvironmentPublishTable_getStubsFromRTCP);
		this.ghServerUrl = ghServerUrl;
		this.domainName = domainName;
		this.project = project;
	}

	/**
	 * @return the projectMetadataContainer
	 */
	public ProjectMetadataContainer getServerProjectMetadataContainer() {
		return projectMetadataContainer;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		Throwable t = null;
		try {
			// Cancellation is checked only after the fetch, so a cancelled job has already stored
			// the result but reports CANCEL_STATUS.
			projectMetadataContainer = getServerProjectMetadataContainer(ghServerUrl, domainName, project.getId(), project.getProjectDefinition().getSecurityToken());
			if (monitor.isCanceled()){
				return Status.CANCEL_STATUS;
			}
			return Status.OK_STATUS;
		} catch (ConnectException e) {
			logger.log(Level.INFO, "Could not connect to the server: " + ghServerUrl);
			t = e;
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not connect to the server", e);
			t = e;
		} catch (ReadException | VieHttpException e) {
			logger.log(Level.WARNING, "Could not get the list of projects from Server", e);
			t = e;
		} catch (URISyntaxException e) {
			logger.log(Level.WARNING, "Server URL was not valid. Could not get domain project information.", e);
			t = e;
		}
		// Reached only after a caught failure; the status carries that exception.
		return new Status(IStatus.ERROR, "com.talnoro.a3", GHMessages.GetServerProjectDataJob_error, t);

	}

	private ProjectMetadataContainer getServerProjectMetadataContainer(String ghServerUrl, String domainName,
	        String projectUuid, SecurityToken securityToken) throws IOException, ConnectException, ReadException,
	        URISyntaxException, VieHttpException {

		// Without a domain the server is not contacted and null is returned, which run reports as
		// OK.
		if (domainName != null) {
			RTCPSystemClient client = RTCPClientManager.getInstance(ghServerUrl).getSystemClient();

			ProjectMetadataContainer metadataContainer = client.getProjectMetadata(domainName, projectUuid, SecurityToken.getTokenValue(securityToken));

			if (metadataContainer != null) {
				return metadataContainer;
			}

			logger.log(Level.WARNING,
			        "Could not get the list of projects for domain {0}: unrecognised EMF response from server",
			        domainName);
		}
		return null;
	}

}
