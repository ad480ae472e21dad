package com.talnoro.ghTester.stub.publish.cloudfiles;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.StubDefinition;

import java.io.File;
import java.util.List;

/**
 * Inputs for a cloud files publish: the stubs to export, the output directory, the environment
 * used to resolve transports, and port information.
 */
public interface CloudFilesPublishParameters {

    List<StubDefinition> getStubs();
    File getOutputDirectory();
    Environment getEnvironment();
    NetworkInfoProvider getNetworkingInfoProvider();
    String getDockerfileTemplate();
    String getDockerfileComment();

    /**
     * Gets the image identifier.
     */
    String getIdentifier();

    /**
     * Gets the licensing server.
     */
    String getLicensingServer();

    /**
     * Gets the licensing server id.
     */
    String getLicensingServerId();

    /**
     * Gets the docker registry.
     */
    String getDockerRegistry();
}
