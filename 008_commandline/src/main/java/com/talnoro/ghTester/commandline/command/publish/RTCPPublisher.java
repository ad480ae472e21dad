/*
 * Publishes a project's stubs to a server from the command line, waiting on each background job
 * before going on. When update-only is requested or either version is negative, publish first runs
 * a server query job and picks the newest server copy of this project. That copy supplies the stub
 * IDs for an update-only filter and turns negative versions into real ones. It then builds the
 * stub hierarchy from the filters and hands it to a PublishStubsJob whose parameters read from the
 * same StubPublishData, so versions set earlier reach the job. Each outcome prints a console
 * message and returns a PublishStubsReturnCode.
 */
package com.talnoro.ghTester.commandline.command.publish;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.command.PublishStubs;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.GetServerProjectDataJob;
import com.talnoro.ghTester.stub.publish.PublishStubFilter;
import com.talnoro.ghTester.stub.publish.PublishStubsJob;
import com.talnoro.ghTester.stub.publish.StubsToPublishFinder;
import com.greenhat.vie.comms.deployment1.Component;
import com.greenhat.vie.comms.deployment1.DatabaseComponent;
import com.greenhat.vie.comms.deployment1.Environment;
import com.greenhat.vie.comms.deployment1.Operation;
import com.greenhat.vie.comms.deployment1.ProjectMetadata;
import com.greenhat.vie.comms.deployment1.ProjectMetadataContainer;
import com.greenhat.vie.comms.deployment1.ServiceComponent;
import com.greenhat.vie.comms.deployment1.Stub;
import com.greenhat.vie.comms.deployment1.util.DeploymentSwitch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;

public class RTCPPublisher implements StubPublisher {
	private static final Logger logger = Logger.getLogger(RTCPPublisher.class.getName());

	@Override
	public PublishStubs.PublishStubsReturnCode publish(final Services services, final StubPublishData publishData) throws Exception{
		Project project = publishData.getProject();
		String securityToken = publishData.getSecurityToken();
		// A supplied token replaces the project's access token; when it is null the token already
		// on the project definition is kept.
		if(securityToken != null){
			project.getProjectDefinition().setAccessToken(securityToken);
		}
		
		IApplicationItem logicalRoot = project.getApplicationModel().getItem(ApplicationModelRoot.LOGICAL.getRootID());
		// This runs before resolvePublishVersions, so it receives the versions as they stand now,
		// negative placeholders included.
		project.getProjectDefinition().setPublishedResourceInfo(Collections.singleton(logicalRoot.getID()), 
				publishData.getMajorVersion(), publishData.getMinorVersion(), publishData.getDomain(), publishData.getServerUrl());
		
		// Stays null unless updateOnly is true; it is only read under that same condition, where
		// it has been assigned.
		Collection<String> stubIDsToUpdate = null;
		    
		boolean modifyVersions = willModifyVersions(publishData);
		boolean updateOnly = publishData.isUpdateOnly();
		if(updateOnly || modifyVersions) {
			GetServerProjectDataJob serverProjectsModel = new GetServerProjectDataJob(publishData.getServerUrl(), publishData.getDomain(), project);
			// schedule followed by join blocks this thread until the server query ends, so
			// getResult can be read straight after.
			serverProjectsModel.schedule();
			serverProjectsModel.join();
			if(!serverProjectsModel.getResult().isOK()) {
				logger.log(Level.FINE, "Failed to get publish information from the server during command-line stub publish.");
				services.getConsole().println("Failed to retrieve previously published stubs IDs from the server. Check the server URL parameter is correct and that the server is running. If security on the server is enabled, a security token must be set.");
				return PublishStubs.PublishStubsReturnCode.RETRIEVE_SERVER_STUBS_ERR;
			}

			ProjectMetadataContainer serverProjectContainer = serverProjectsModel.getServerProjectMetadataContainer();
			// Null when no server project has this project's UUID; findServerStubIDs and
			// resolvePublishVersions both handle null.
			ProjectMetadata serverProject = findServerProject(serverProjectContainer, project);

			if(updateOnly) {
				stubIDsToUpdate = findServerStubIDs(serverProject, EnvironmentUtils.getReadableName(publishData.getEnvironment()));
				// Also empty when the project or environment is missing on the server, so
				// update-only ends successfully with nothing published rather than publishing
				// every stub.
				if(stubIDsToUpdate.isEmpty()) {
					logger.log(Level.FINEST, "No stubs were found that could be published according to the configuration options specified on the command line.");
					services.getConsole().println("No stubs found to update for the project, domain and environment on the given server.");
					return PublishStubs.PublishStubsReturnCode.NO_ERROR;
				}
			}

			if(modifyVersions) {
				resolvePublishVersions(serverProject, publishData);
			}
		}

		Collection<PublishStubFilter> filters = new ArrayList<>();
		filters.add(publishData.getStubFilter());
		// Adds a filter built from the server's stub IDs alongside the command-line filter.
		if(updateOnly){
			filters.add(StubsToPublishFinder.createFilterForStubIDs(stubIDsToUpdate));
		}

		StubsToPublishFinder stubFinder = StubsToPublishFinder.create(project, logicalRoot, filters);
		Collection<Component> stubsToPublish = stubFinder.getStubHierarchy();
		// The filter's match summary is printed whether or not anything matched.
		services.getConsole().println(publishData.getStubFilter().getMatchSummary());
		if(stubsToPublish != null && !stubsToPublish.isEmpty()) {
			return publishStubs(stubFinder.getStubHierarchy(), services, publishData);
		} else {
			services.getConsole().println("No stubs to publish found for the given filter. Exiting.");
			return PublishStubs.PublishStubsReturnCode.NO_ERROR;
		}
	}

	/**
	 * True if either version is negative; for example major 2 with minor -1 gives true, so the
	 * server must be queried.
	 */
	private boolean willModifyVersions(StubPublishData publishData) {
		if(publishData.getMajorVersion() >= 0 && publishData.getMinorVersion() >= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Scans for entries whose UUID matches the project and keeps the highest version, comparing
	 * major first and minor only on equal majors; for 1.5, 2.0 and 2.3 it returns 2.3. An equal
	 * version later in the list does not replace the earlier one, and null is returned when
	 * nothing matches.
	 */
	private static ProjectMetadata findServerProject(ProjectMetadataContainer serverProjectContainer, Project project) {
		ProjectMetadata latestProject = null;
		int latestMajorVersion = -1;
		int latestMinorVersion = -1;

		for(ProjectMetadata metadata : serverProjectContainer.getProjectMetadatas()) {
			if(metadata.getProjectDetails().getProjectUUID().equals(project.getProjectDefinition().getUUID())) {
				int projectMajorVersion = metadata.getProjectDetails().getVersionMajor();
				int projectMinorVersion = metadata.getProjectDetails().getVersionMinor();

				if(projectMajorVersion > latestMajorVersion) {
					latestMajorVersion = projectMajorVersion;
					latestMinorVersion = projectMinorVersion;
					latestProject = metadata;
				} else if(projectMajorVersion == latestMajorVersion && projectMinorVersion > latestMinorVersion) {
					latestMajorVersion = projectMajorVersion;
					latestMinorVersion = projectMinorVersion;
					latestProject = metadata;
				}
			}
		}

		return latestProject;
	}

	/**
	 * The environment only gates the lookup: once a name matches ignoring case, the IDs of every
	 * stub in the whole project are returned, with duplicates removed by the set. An unknown
	 * environment or a null project yields an empty list.
	 */
	private Collection<String> findServerStubIDs(ProjectMetadata serverProject, String environment) {
		if(serverProject == null) {
			logger.log(Level.WARNING, "Cannot look up server stubs for a non-existant project");
			return Collections.emptyList();
		}

		for(Environment serverEnv : serverProject.getDomain().getEnvironments()) {
			if(serverEnv.getName().equalsIgnoreCase(environment)) {
				List<Component> components = serverProject.getComponents();

				Set<String> stubIDs = new HashSet<>();
				getPublishedStubs(components, stubIDs);
				return stubIDs;
			}
		}
		logger.log(Level.WARNING, "Environment {0} not found on server when looking for published stubs", environment);
		return Collections.emptyList();
	}

	/**
	 * With no server project both versions become 1.0, overwriting even a non-negative value the
	 * caller gave.
	 */
	private static void resolvePublishVersions(ProjectMetadata serverProject, StubPublishData publishData) {
		if(serverProject == null) {
			publishData.setMajorVersion(1);
			publishData.setMinorVersion(0);
			return;
		}

		int serverProjectMajorVersion = serverProject.getProjectDetails().getVersionMajor();
		int serverProjectMinorVersion = serverProject.getProjectDetails().getVersionMinor();
		int publishMajorVersion = publishData.getMajorVersion();
		int publishMinorVersion = publishData.getMinorVersion();

		// -1 means one above the latest server version, -2 means the latest server version itself
		if(publishMajorVersion == -1) {
			// For example a server at 2.3 with minor -1 or -2 gives 3.0, while a given minor of 5
			// stays and gives 3.5. Returning here stops the minor being taken from the server's
			// minor.
			publishData.setMajorVersion(serverProjectMajorVersion + 1);

			if(publishMinorVersion == -1 || publishMinorVersion == -2) {
				publishData.setMinorVersion(0);
			}
			return;
		}

		// For example a server at 2.3 with major -2 and minor -1 gives 2.4, and major 4 with minor
		// -2 gives 4.3. Negative values other than -1 and -2 are left unchanged.
		if (publishMajorVersion == -2) {
			publishData.setMajorVersion(serverProjectMajorVersion);
		}

		if (publishMinorVersion == -1) {
			publishData.setMinorVersion(serverProjectMinorVersion + 1);
		} else if (publishMinorVersion == -2) {
			publishData.setMinorVersion(serverProjectMinorVersion);
		}
	}

	/**
	 * Walks the component tree depth first, adding each component's own stub UUIDs, then those
	 * held by service operations or database components, then recursing into children. The shared
	 * set merges IDs found at several levels.
	 */
	private static void getPublishedStubs(List<Component> components, final Set<String> stubIDs) {
		for(Component component : components){
			for(Stub stub : component.getStubs()){
				stubIDs.add(stub.getUuid());
			}

			// The switch's Boolean result is ignored; it exists only to reach the stubs held by
			// these two component types.
			new DeploymentSwitch<Boolean>() {

				@Override
				public Boolean caseServiceComponent(ServiceComponent component) {
					for(Operation op : component.getOperations()){
						for(Stub stub : op.getStubs()){
							stubIDs.add(stub.getUuid());
						}
					}
					return Boolean.TRUE;
				}

				@Override
				public Boolean caseDatabaseComponent(DatabaseComponent database) {
					for(Stub stub : database.getStubs()){
						stubIDs.add(stub.getUuid());
					}
					return Boolean.TRUE;
				}
			}.doSwitch(component);

			getPublishedStubs(component.getChildren(), stubIDs);
		}
	}

	/**
	 * The getters read publishData when called, not when built, so versions resolved earlier are
	 * what the job sees; exactly one environment is offered.
	 */
	private PublishStubsJob.PublishParameters createPublishParameters(final StubPublishData publishData) {
		return new PublishStubsJob.PublishParameters() {
			@Override
			public Collection<com.talnoro.ghTester.environment.model.Environment> getEnvironments() {
				return Collections.<com.talnoro.ghTester.environment.model.Environment> singleton(publishData.getEnvironment());
			}

			@Override
			public String getGHServerURL() {
				return publishData.getServerUrl();
			}

			@Override
			public String getDomain() {
				return publishData.getDomain();
			}

			@Override
			public String getProjectDomain() {
				return publishData.getProject().getProjectDefinition().getDomain();
			}

			@Override
			public int getMajorVersion() {
				return publishData.getMajorVersion();
			}

			@Override
			public int getMinorVersion() {
				return publishData.getMinorVersion();
			}
		};
	}

	private PublishStubs.PublishStubsReturnCode publishStubs(List<Component> stubsToPublish, final Services services, final StubPublishData publishData) throws Exception{
		PublishStubsJob.PublishParameters publishParams = createPublishParameters(publishData);

		// Both handlers log and return false without prompting; the overwrite message is also
		// printed to the console.
		Job publishJob = new PublishStubsJob(publishData.getProject(), publishParams, stubsToPublish) {

			@Override
			protected boolean handleAuthenticationError() {
				logger.warning("Failed to authenticate user when publishing stubs to server.");
				return false;
			}

			@Override
			protected boolean handleStubOverwritePrompt(final String errorMessage) {
				logger.warning("Failed to overwrite stubs");
				services.getConsole().println(errorMessage);
				return false;
			}

		};

		publishJob.schedule();
		publishJob.join();

		// isOK is true only for an OK status, so warning, error and cancel results all report
		// PUBLISHING_ERR.
		if(publishJob.getResult().isOK()){
			services.getConsole().println("Stubs successfully published");
			return PublishStubs.PublishStubsReturnCode.NO_ERROR;
		} else {
			services.getConsole().println(new StringBuilder("Stubs were not published due to the following error: ").append(publishJob.getResult().getMessage()).toString());
			return PublishStubs.PublishStubsReturnCode.PUBLISHING_ERR;
		}

	}
}
