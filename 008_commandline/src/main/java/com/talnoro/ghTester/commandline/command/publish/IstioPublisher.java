/*
 * Plugs Istio-specific pieces into the inherited cloud-files publishing: a destination key, an
 * Istio job built from the project and parameters, and a stub filter combining transport and
 * physical-transport checks.
 */
package com.talnoro.ghTester.commandline.command.publish;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.CompositeDetailedPublishStubFilter;
import com.talnoro.ghTester.stub.publish.DetailedPublishStubFilter;
import com.talnoro.ghTester.stub.publish.StubPhysicalTransportPublishFilter;
import com.talnoro.ghTester.stub.publish.StubTransportPublishFilter;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;
import com.talnoro.ghTester.stub.publish.cloudfiles.PublishToCloudFilesJob;
import com.talnoro.ghTester.stub.publish.k8s.PublishToIstioJob;

public class IstioPublisher extends CloudFilesPublisher {

    /**
     * Public so other code can refer to the same destination key that getDestination returns.
     */
    public static final String DESTINATION = "istio";

    @Override
    protected String getDestination() {
        return DESTINATION;
    }

    @Override
    protected PublishToCloudFilesJob getNewJob( Project project, CloudFilesPublishParameters publishParams ) {
        // The Istio job is returned as the cloud-files job type, so the parent's publishing code
        // can use it without knowing the subtype.
        return new PublishToIstioJob( project, publishParams );
    }

    @Override
    protected DetailedPublishStubFilter getDestinationSpecificFilter( IApplicationModel appModel, StubPublishData publishData ) {
        // Both filters go into one composite; the physical-transport filter is tied to the
        // environment in publishData, while the transport filter takes only the app model.
        return new CompositeDetailedPublishStubFilter( new DetailedPublishStubFilter[] {
                StubTransportPublishFilter.createPublishToIstioFilter( appModel ),
                StubPhysicalTransportPublishFilter.createIstioFilter( publishData.getEnvironment(), appModel ) } );
    }
}
