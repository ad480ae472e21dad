package com.talnoro.ghTester.commandline.command.publish;

import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.command.PublishStubs.PublishStubsReturnCode;

/**
 * Interface defining method required to publish stubs from a project.
 *
 */
public interface StubPublisher {

    /**
     * Publishes the stubs described by the supplied publish data.
     *
     * @param services
     *      the object to request information about the publish stubs command.
     * @param stubData
     *      data container for the publish data, stubs, project, domain, etc.
     *
     * @return
     *      the return code generated during the stub publish attempt.
     * @throws Exception
     *      if there is a problem during the publish process.
     */
    public PublishStubsReturnCode publish(Services services, StubPublishData stubData) throws Exception;
}
