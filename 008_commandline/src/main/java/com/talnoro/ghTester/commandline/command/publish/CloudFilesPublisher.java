/*
 * Publishes a project's stubs as files for a container destination that a subclass chooses.
 * publish combines the caller's stub filter with a destination filter, searches the logical
 * application model for matching stubs and collects their ids. createPublishParameters then
 * resolves those ids to stub definitions and checks their transports' ports, and publishStubs runs
 * the subclass's job and waits for it. Problems found before the job runs are stored in the error
 * field, which publishStubs checks before it uses the parameters. Rejections print a console
 * message and return PUBLISHING_ERR.
 */
package com.talnoro.ghTester.commandline.command.publish;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.command.PublishStubs;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.DetailedPublishStubFilter;
import com.talnoro.ghTester.stub.publish.PublishStubFilter;
import com.talnoro.ghTester.stub.publish.StubTransportPublishFilter;
import com.talnoro.ghTester.stub.publish.StubsToPublishFinder;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;
import com.talnoro.ghTester.stub.publish.cloudfiles.NetworkInfoProvider;
import com.talnoro.ghTester.stub.publish.cloudfiles.PortHelper;
import com.talnoro.ghTester.stub.publish.cloudfiles.PublishToCloudFilesJob;
import com.talnoro.ghTester.stub.publish.cloudfiles.TransportResolver;
import com.talnoro.lang.Visitor;
import com.greenhat.vie.comms.deployment1.Component;
import com.greenhat.vie.comms.deployment1.DatabaseComponent;
import com.greenhat.vie.comms.deployment1.Operation;
import com.greenhat.vie.comms.deployment1.ServiceComponent;
import com.greenhat.vie.comms.deployment1.Stub;
import com.greenhat.vie.comms.deployment1.util.DeploymentSwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class CloudFilesPublisher implements StubPublisher {
	/**
	 * Set by createPublishParameters just before it returns null, and read by publishStubs to
	 * detect that case; nothing in this class resets it.
	 */
	private String error;
	
	@Override
	public PublishStubs.PublishStubsReturnCode publish(final Services services,  final StubPublishData publishData) throws Exception {
		
		final Collection<PublishStubFilter> filters = new ArrayList<PublishStubFilter>();
		filters.add(publishData.getStubFilter());
		final Project project = publishData.getProject();
		final IApplicationModel appModel = project.getApplicationModel();
		// Kept in its own variable because its rejected stubs are inspected after the search.
		DetailedPublishStubFilter filter = getDestinationSpecificFilter(appModel, publishData);
		filters.add(filter);
		final IApplicationItem logicalRoot = appModel.getItem(ApplicationModelRoot.LOGICAL.getRootID());
		final StubsToPublishFinder stubFinder = StubsToPublishFinder.create(project, logicalRoot, filters);
		
		List<Component> comps = stubFinder.getStubHierarchy();	
		// A single rejected stub stops the whole publish, even when other stubs matched.
		if(!filter.getRejectedStubs().isEmpty()){
			printRejectedStubs(services, filter);
			return PublishStubs.PublishStubsReturnCode.PUBLISHING_ERR;
		}
		final Set<String>stubIds = new HashSet<String>();
		// Ids go into a set, so a stub reached from several places in the hierarchy is counted
		// once.
		getStubsIds(comps, stubIds);
		if(stubIds.isEmpty()) {
			services.getConsole().println("No stubs match the given filters. Exiting");
			return PublishStubs.PublishStubsReturnCode.PUBLISHING_ERR;
		}
			
		return publishStubs(stubIds, services, publishData);
	}

	private void printRejectedStubs(Services services, DetailedPublishStubFilter filter) {
		StringBuilder sb = new StringBuilder("The following stubs are not supported for publishing to " + getDestination() + " due to their primary transport: ");
		Iterator<StubTransportPublishFilter.StubIdentifier> it = filter.getRejectedStubs().iterator();
		// The comma is added only when another name follows, so the names A, B and C print as
		// "A,B,C".
		while(it.hasNext()){
			StubTransportPublishFilter.StubIdentifier sid  = it.next();
			sb.append(sid.getName());
			if(it.hasNext()) {
				sb.append(",");
			}
		}
		services.getConsole().println(sb.toString());
	}

	/**
	 * Subclasses supply the destination name used in console messages, the filter that rejects
	 * stubs the destination cannot take, and the job that writes the output.
	 */
	protected abstract String getDestination();
	protected abstract DetailedPublishStubFilter getDestinationSpecificFilter(IApplicationModel model, StubPublishData publishData);
	protected abstract PublishToCloudFilesJob getNewJob(Project project, CloudFilesPublishParameters params);

	private PublishStubs.PublishStubsReturnCode publishStubs(Set<String> stubsToPublish, final Services services, StubPublishData publishData) throws Exception {
		// The result is null whenever error has been set, so error must be checked before the
		// parameters are used.
		CloudFilesPublishParameters publishParams = createPublishParameters(publishData, stubsToPublish);
		
		if(error != null) {
			services.getConsole().println("Stubs were not published to " + getDestination() + " due to the following error: " + error);
			return PublishStubs.PublishStubsReturnCode.PUBLISHING_ERR;
		}
		
		PublishToCloudFilesJob publishJob = getNewJob(publishData.getProject(), publishParams);
		// join blocks until the scheduled job finishes, so the result read below is final.
		publishJob.schedule();
		publishJob.join();
		
		services.getConsole().println();
		
		if(publishJob.getResult().isOK()){
			// Each success message is printed on its own console line.
			publishJob.printSuccessMessages(new Visitor<String>() {
				@Override
				public void visit(String visited) {
					services.getConsole().println(visited);
				}
			} );
			return PublishStubs.PublishStubsReturnCode.NO_ERROR;
		}
		
		services.getConsole().println("Stubs were not published to " + getDestination() + " due to the following error: " + publishJob.getResult().getMessage());
		return PublishStubs.PublishStubsReturnCode.PUBLISHING_ERR;
	}
	
	private CloudFilesPublishParameters createPublishParameters(final StubPublishData publishData, Set<String> stubsIds) {
		Project project = publishData.getProject();
		IApplicationModel appModel = project.getApplicationModel();
		List<StubDefinition> stubDefs = new ArrayList<StubDefinition>();
		EditableResource er;
		// The loop stops at the first id that is not a stub definition; because the ids come from
		// a HashSet, which bad id gets reported when there are several is not fixed.
		for(String id : stubsIds){
			er = appModel.getEditableResource(id);
			if(er instanceof StubDefinition){
				stubDefs.add((StubDefinition) er);
			}
			else {
				// Database stubs get a specific message; any other resource, including an id with
				// no resource, gets the generic one.
				if(er instanceof DatabaseStubResource){
					error = "Stub " + er.getID() + " cannot be published to " + getDestination() + ". Database stubs are not supported.";
				}
				else {
					error = "Resource " + id + " is not a valid stub.";
				}
				return null;
			}
		}
		
		final PortHelper ph = new PortHelper(publishData.getProject(), publishData.getEnvironment(), stubDefs); 
		
		// Copied into a set so a transport reported more than once is listed only once.
		Set<String> bad = new HashSet<String>(ph.getProblemTransports());
		if(bad.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("The following transports used by the chosen stubs will attempt to listen on the same port or listen on an ephemeral port:\n");
			for(String id : bad){
			// Each problem id is resolved against the project and the chosen environment to print
			// the transport's display name.
			Transport t = TransportResolver.getTransportForPhysicalId(id, project, publishData.getEnvironment());
				sb.append(t.getDisplayName()).append("\n");
			}
			sb.append("\nEach stub transport must use a unique, non ephemeral port in order to be exposed from the docker container. For information on changing port values used by transports see the Integration Tester documentation.");
			error = sb.toString();
			return null;
		}
		
		// The returned parameters read publishData on each call instead of copying values now, and
		// getOutputDirectory builds a new File each time.
		return new CloudFilesPublishParameters() {
			
			@Override
			public String getDockerfileTemplate() {
				return publishData.getDockerfileTemplate();
			}
			
			@Override
			public List<StubDefinition> getStubs() {
				return stubDefs;
			}
			
			@Override
			public File getOutputDirectory() {
				return new File(publishData.getOutputDirectory());
			}
			
			@Override
			public Environment getEnvironment() {
				return publishData.getEnvironment();
			}
			
			@Override
			public String getDockerfileComment() {
				return publishData.getDockerfileComment();
			}
			
			@Override
			public NetworkInfoProvider getNetworkingInfoProvider() {
				return ph;
			}

			@Override
			public String getIdentifier() {
				return publishData.getK8sIdentifier();
			}
			
			@Override
			public String getLicensingServer() {
				String ls = publishData.getLicensingServer();
				// Null licensing server, licensing server id and Docker registry values reach the
				// job as empty strings.
				return ls == null ? "" : ls;
			}
			
			@Override
			public String getLicensingServerId() {
				String id = publishData.getLicensingServerId();
				return id == null ? "" : id;
			}
			
			@Override
			public String getDockerRegistry() {
				String dr = publishData.getDockerRegistry();
				return dr == null ? "" : dr;
			}
		};
	}
	
	/**
	 * Walks the component tree depth first, adding the id of every stub found to stubIDs.
	 */
	private void getStubsIds(List<Component> components, final Set<String>stubIDs) {
		for (Component component : components) {
			// These are the stubs attached directly to the component; the switch below adds the
			// ones held by service operations and by database components.
			for (Stub stub : component.getStubs()) {
				stubIDs.add(stub.getUuid());
			}

			// The switch's Boolean result is ignored; only what it adds to stubIDs matters.
			new DeploymentSwitch<Boolean>() {

				@Override
				public Boolean caseServiceComponent(ServiceComponent component) {
					for (Operation op : component.getOperations()) {
						for (Stub stub : op.getStubs()) {
							stubIDs.add(stub.getUuid());
						}
					}

					return Boolean.TRUE;
				}

				@Override
				public Boolean caseDatabaseComponent(DatabaseComponent database) {
					for (Stub stub : database.getStubs()) {
						stubIDs.add(stub.getUuid());
					}
					return Boolean.TRUE;
				}

			}.doSwitch(component);
			// Recurses into child components, so stubs at any depth are collected.
			getStubsIds(component.getChildren(), stubIDs);
		}
	}
}
