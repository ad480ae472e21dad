package com.talnoro.ghTester.commandline.command;

import com.talnoro.common.commandline.Console;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.io.IOException;
import java.net.URI;
import java.util.function.BiFunction;

import org.apache.hc.core5.http.ParseException;

/**
 * Command to start a managed stub in the Vision Intelligent Endpoint server.
 *
 * A message explaining the success or failure will be printed to the console; a stub that
 * is already running is left as it is.
 */
public class StartManagedStub extends ManagedStubCommand {

    public StartManagedStub() {
    }

    /**
     * Package-private constructor that takes the factory building an RtcpClient from the server
     * URI and a string.
     */
    StartManagedStub(final BiFunction<URI, String, RtcpClient> clientFactory) {
        super(clientFactory);
    }

    @Override
    protected ExitCode performCommand(final Console console, final RtcpClient client, final RtcpClient.Stub stub) throws IOException, VieHttpException, ParseException {
        // Any state outside stoppedStates counts as running. Starting such a stub again is refused
        // with ACTION_FAILED, not SUCCESS.
        if (!stoppedStates.contains(stub.getState())) {
            console.println(stub.getName() + " (id : " + stub.getId() + ") is already running");
            return ExitCode.ACTION_FAILED;
        }
        client.startStub(stub.getId());
        console.println(stub.getName() + " has started (id:" + stub.getId() + ")");
        return ExitCode.SUCCESS;
    }

}
