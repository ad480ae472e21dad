/*
 * Implements the stub publishing command: it loads the command-line input into a StubPublishData,
 * picks a publisher from the destination option, runs it, and returns the publisher's result as a
 * numeric exit code. The loaded data is kept in a field, so loading must happen before the
 * publisher is chosen or run. After publishing, the network model of the loaded project, if there
 * is one, is shut down and waited on before the code is returned. Input errors stop the command
 * before any publisher is created.
 */
package com.talnoro.ghTester.commandline.command;

import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.command.publish.DockerPublisher;
import com.talnoro.ghTester.commandline.command.publish.K8sPublisher;
import com.talnoro.ghTester.commandline.command.publish.RTCPPublisher;
import com.talnoro.ghTester.commandline.command.publish.StubPublishData;
import com.talnoro.ghTester.commandline.command.publish.StubPublishDataLoader;
import com.talnoro.ghTester.commandline.command.publish.StubPublisher;
import com.talnoro.ghTester.network.model.NetworkModel;
import com.talnoro.ghTester.project.core.Project;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PublishStubs implements Command {
    //Return Codes - other return codes are declared inside ExitCode
    public enum PublishStubsReturnCode {
        /**
         * Each constant carries a process exit code taken from ExitCode, and several share one
         * value. INVALID_DESTINATION, INVALID_ENVIRONMENT and INVALID_FILTER, for example, all map
         * to ExitCode.INVALID_OPTION.code, so a caller sees only the category and not which option
         * failed.
         */
        NO_ERROR(ExitCode.SUCCESS.code),
        INVALID_DESTINATION(ExitCode.INVALID_OPTION.code),
        INVALID_PROJECT(ExitCode.INVALID_PROJECT.code),
        INVALID_ENVIRONMENT(ExitCode.INVALID_OPTION.code),
        INVALID_DOMAIN_NAME(ExitCode.INVALID_OPTION.code),
        RETRIEVE_SERVER_STUBS_ERR(ExitCode.SERVER_CONNECTION_ERROR.code),
        PUBLISHING_ERR(ExitCode.ACTION_ERROR.code),
        INVALID_VERSION(ExitCode.INVALID_OPTION.code),
        INVALID_FILTER(ExitCode.INVALID_OPTION.code),
        INVALID_UPDATE_MODE(ExitCode.INVALID_OPTION.code),
        MISSING_PROJECT(ExitCode.MISSING_OPTION.code),
        MISSING_SERVERURL(ExitCode.MISSING_OPTION.code),
        MISSING_DOMAIN(ExitCode.MISSING_OPTION.code),
        MISSING_ENVIRONMENT(ExitCode.MISSING_OPTION.code),
        MISSING_DOCKERFILE_TEMPLATE(ExitCode.MISSING_OPTION.code),
        MISSING_OUTPUT_DIRECTORY(ExitCode.MISSING_OPTION.code),
        MISSING_K8S_IDENTIFIER(ExitCode.MISSING_OPTION.code),
        INVALID_K8S_IDENTIFIER(ExitCode.INVALID_OPTION.code),
        PARSE_CONFIG_FILE_ERR(ExitCode.INVALID_OPTION.code)
        ;
        private final int rc;
        PublishStubsReturnCode(int rc){
            this.rc = rc;
        }

        public int code(){
            return this.rc;
        }
    }

    private final static Logger logger = java.util.logging.Logger.getLogger(PublishStubs.class.getName());
    /**
     * Set only by loadPublishCommandInput when loading succeeds, and read afterwards by
     * getPubliserForDestination and invoke.
     */
    private StubPublishData publishData;

    @Override
    public Object invoke(Services services, String id, String[] args) throws Exception {
        // On any code other than NO_ERROR the command returns at once, so publishData is never
        // read when loading failed.
        PublishStubsReturnCode returnCode =  loadPublishCommandInput(services);
        if(returnCode != PublishStubsReturnCode.NO_ERROR) {
            logger.log(Level.FINE, new StringBuilder("Failed to load input from the command-line for publishing stubs due to error code: ").append(returnCode.code()).toString());
            return returnCode.code();
        }
        StubPublisher publisher = getPubliserForDestination();
        returnCode = publisher.publish(services, publishData);
        Project project = publishData.getProject();
        // The project's network model is shut down only when both the project and its model exist,
        // and the publish result is returned unchanged either way.
        if(project!=null){
            NetworkModel nm = project.getNetworkModel();
            if(nm!=null){
                nm.shutdownAndWait();
            }
        }
        return  returnCode.code();
    }

    /**
     * Matching ignores case, so "docker" or "DOCKER" gives DockerPublisher and "k8s" gives
     * K8sPublisher. Any other value, including null, falls through to RTCPPublisher.
     */
    private StubPublisher getPubliserForDestination() {
        String destination = publishData.getDestination();
        if ("docker".equalsIgnoreCase(destination))
            return new DockerPublisher();
        if ("k8s".equalsIgnoreCase(destination))
            return new K8sPublisher();

        return new RTCPPublisher();
    }

    private PublishStubsReturnCode loadPublishCommandInput(Services services) {
        StubPublishDataLoader dataLoader = new StubPublishDataLoader();
        PublishStubsReturnCode error = dataLoader.loadDataFromServices(services);
        if(error != PublishStubsReturnCode.NO_ERROR)
            return error;

        publishData = dataLoader.getStubPublishData();
        return PublishStubsReturnCode.NO_ERROR;
    }
}
