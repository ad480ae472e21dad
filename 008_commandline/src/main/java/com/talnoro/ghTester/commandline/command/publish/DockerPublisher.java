/*
 * Docker destination for cloud file publishing: it names the destination "docker" in messages,
 * writes its output through a Docker publish job and screens stubs with the Docker transport
 * filter.
 */
package com.talnoro.ghTester.commandline.command.publish;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.DetailedPublishStubFilter;
import com.talnoro.ghTester.stub.publish.StubTransportPublishFilter;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;
import com.talnoro.ghTester.stub.publish.cloudfiles.PublishToCloudFilesJob;
import com.talnoro.ghTester.stub.publish.docker.PublishToDockerJob;

public class DockerPublisher extends CloudFilesPublisher {

	@Override
	protected String getDestination() {
		return "docker";
	}

	@Override
	protected PublishToCloudFilesJob getNewJob(Project project, CloudFilesPublishParameters params) {
		return new PublishToDockerJob(project, params);
	}

	@Override
	protected DetailedPublishStubFilter getDestinationSpecificFilter(IApplicationModel model, StubPublishData publishData) {
		// The model argument is not used here; the filter is built from the project's own
		// application model.
		return StubTransportPublishFilter.createPublishToDockerFilter(publishData.getProject().getApplicationModel());
	}

	

}
