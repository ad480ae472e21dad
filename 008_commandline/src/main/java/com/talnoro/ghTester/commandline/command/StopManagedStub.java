package com.talnoro.ghTester.commandline.command;

import com.talnoro.common.commandline.Console;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.io.IOException;
import java.net.URI;
import java.util.function.BiFunction;

import org.apache.hc.core5.http.ParseException;

/**
 * Command to stop a managed stub in the Vision Intelligent Endpoint server.
 *
 * A message explaining the success or failure will be printed to the console; a stub that
 * is not running is left as it is.
 */
public class StopManagedStub extends ManagedStubCommand {

    public StopManagedStub() {
    }

    /**
     * Package-private constructor that takes the factory building an RtcpClient from the server
     * URI and a string.
     */
    StopManagedStub(final BiFunction<URI, String, RtcpClient> clientFactory) {
        super(clientFactory);
    }

    @Override
    protected ExitCode performCommand(final Console console, final RtcpClient client, final RtcpClient.Stub stub) throws IOException, VieHttpException, ParseException {
        // A stub in any of stoppedStates is not stopped again. This is reported as ACTION_FAILED
        // rather than SUCCESS.
        if (stoppedStates.contains(stub.getState())) {
            console.println(stub.getName() + " (id : " + stub.getId() + ") is not running");
            return ExitCode.ACTION_FAILED;
        }
        client.stopStub(stub.getId());
        console.println(stub.getName() + " has stopped (id:" + stub.getId() + ")");
        return ExitCode.SUCCESS;
    }

}
