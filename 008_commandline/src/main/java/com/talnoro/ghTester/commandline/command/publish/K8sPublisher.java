/*
 * Publishing destination named "k8s" in console messages, which writes its output through a k8s
 * publish job.
 */
package com.talnoro.ghTester.commandline.command.publish;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.DetailedPublishStubFilter;
import com.talnoro.ghTester.stub.publish.StubTransportPublishFilter;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;
import com.talnoro.ghTester.stub.publish.cloudfiles.PublishToCloudFilesJob;
import com.talnoro.ghTester.stub.publish.k8s.PublishToK8sJob;

public class K8sPublisher extends CloudFilesPublisher {

	@Override
	protected String getDestination() {
		return "k8s";
	}

	@Override
	protected PublishToCloudFilesJob getNewJob(Project project, CloudFilesPublishParameters params) {
		return new PublishToK8sJob(project, params);
	}
	
	@Override
	protected DetailedPublishStubFilter getDestinationSpecificFilter(IApplicationModel appModel, StubPublishData publishData) {
		// Stubs are screened with the same Docker transport filter that DockerPublisher uses,
		// built here from the model argument that publish passes in.
		return StubTransportPublishFilter.createPublishToDockerFilter(appModel);
	}
}
