/*
 * Calls the command classes in process through a Services implementation instead of launching the
 * product, so exit codes and server effects are checked without option parsing. invoke wraps each
 * raw option value in an IAdaptable and returns it through getOption. A new RtcpServerStandIn is
 * created before each test and closed after it, so no test sees another's server state. Each test
 * seeds the server, asserts the exit code returned by invoke and then reads the server's state.
 */
package com.talnoro.ghTester.commandline.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.talnoro.common.commandline.Console;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.commandline.ConsoleImpl;
import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.option.AgentAttributes;
import com.talnoro.ghTester.commandline.util.IAdaptables;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.rtcp.RtcpServerStandIn;

/**
 * The server commands, invoked as the command line invokes them, against the server stand-in: each gives
 * its exit code and changes the server's state.
 */
class ServerCommandsTest {

	private RtcpServerStandIn server;

	@BeforeEach
	void start() throws IOException {
		server = new RtcpServerStandIn(0);
	}

	@AfterEach
	void stop() {
		server.close();
	}

	/**
	 * Runs the command with the serverUrl option and the given option id/value pairs, held as the command
	 * line holds them: IAdaptables, the attributes option through its factory.
	 */
	private Object invoke(Command command, String id, Object... options) throws Exception {
		// Option values as the command reads them, keyed by option id.
		final Map<String, IAdaptable> values = new HashMap<String, IAdaptable>();
		// serverUrl is always set, so every command talks to this test's server.
		values.put("serverUrl", IAdaptables.newInstance(server.getUrl()));
		// Ids and values alternate, so options must have even length or the loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < options.length; i += 2) {
			final IAdaptable value = IAdaptables.newInstance(options[i + 1]);
			// Only attributes goes through the AgentAttributes factory, the same conversion the
			// command line applies; every other value is the plain wrapped value.
			values.put((String) options[i], options[i].equals("attributes") ? new AgentAttributes().newInstance(value) : value);
		}
		return command.invoke(new Services() {
			@Override
			public Console getConsole() {
				return new ConsoleImpl(System.out, 80);
			}

			@Override
			public <T> T getOption(String option, Class<T> type) {
				final IAdaptable value = values.get(option);
				// An option that was not given yields null; type.cast throws ClassCastException if
				// the adapter returns another type.
				return value == null ? null : type.cast(value.getAdapter(type));
			}
		}, id, new String[0]);
	}

	@Test
	void aStubStartsOnTheAgentsAskedForAndStops() throws Exception {
		// The agent's attributes give the attributes option below an agent to match.
		server.agent("linux", "x64").stub("d1", "Dev", "s1", "Orders", "1.0", "Shop", "buy");

		// The JVM options include an escaped space, and workerThreadCount 4 is a valid count.
		assertEquals(ExitCode.SUCCESS.code, invoke(new StartStub(), "start-stub", "domain", "d1", "environment", "Dev", "name", "Orders",
				"attributes", "linux", "dedicatedEngineJvmOptions", "-Xmx64m -Dnote=a\\ b", "workerThreadCount", "4"));
		assertEquals(List.of("1.0 RUNNING"), server.instances("d1", "Dev", "s1"));

		// stop-stub names the stub through the stub option, not name.
		assertEquals(ExitCode.SUCCESS.code, invoke(new StopStub(), "stop-stub", "domain", "d1", "environment", "Dev", "stub", "Orders"));
		assertEquals(List.of(), server.instances("d1", "Dev", "s1"));
	}

	@Test
	void aStubStartIsRefusedForABadOptionOrALockOfAnotherUser() throws Exception {
		// The lock belongs to another user than the one the command runs as.
		server.stub("d1", "Dev", "s1", "Orders", "1.0", null).lock("d1", "Dev", "bob");

		// A worker thread count of 0 is refused with INVALID_OPTION.
		assertEquals(ExitCode.INVALID_OPTION.code, invoke(new StartStub(), "start-stub", "domain", "d1", "environment", "Dev", "name", "Orders",
				"workerThreadCount", "0"));
		// Without a username the command is not the lock owner, so the start is refused with
		// ENVIRONMENT_LOCKED.
		assertEquals(ExitCode.ENVIRONMENT_LOCKED.code, invoke(new StartStub(), "start-stub", "domain", "d1", "environment", "Dev", "name", "Orders"));
		assertEquals(ExitCode.DOMAIN_OR_ENV_NOT_FOUND.code, invoke(new StopStub(), "stop-stub", "domain", "d2", "environment", "Dev", "name", "Orders"));
		// None of the three refused commands started an instance.
		assertEquals(List.of(), server.instances("d1", "Dev", "s1"));

		// Giving the lock owner's username lets the start go through despite the lock.
		assertEquals(ExitCode.SUCCESS.code, invoke(new StartStub(), "start-stub", "domain", "d1", "environment", "Dev", "name", "Orders",
				"username", "bob"));
		assertEquals(List.of("1.0 RUNNING"), server.instances("d1", "Dev", "s1"));
	}

	@Test
	void aScenarioStartsAndStops() throws Exception {
		server.stub("d1", "Dev", "s1", "Orders", "1.0", null).scenario("d1", "Dev", "sc1", "Smoke", "alice", "s1");

		assertEquals(ExitCode.SUCCESS.code, invoke(new StartScenario(), "start-scenario", "domain", "d1", "environment", "Dev", "name", "Smoke",
				"stopStubs", "all"));
		assertEquals("RUNNING", server.scenarioStatus("d1", "Dev", "sc1"));
		// Starting the scenario also starts the stub s1 it names.
		assertEquals(List.of("1.0 RUNNING"), server.instances("d1", "Dev", "s1"));

		assertEquals(ExitCode.SUCCESS.code, invoke(new StopScenario(), "stop-scenario", "domain", "d1", "environment", "Dev", "name", "Smoke",
				"owner", "alice"));
		assertEquals("STOPPED", server.scenarioStatus("d1", "Dev", "sc1"));
		// Stopping the scenario stops its stub too, leaving no instance.
		assertEquals(List.of(), server.instances("d1", "Dev", "s1"));
	}

	@Test
	void onlyTheOwnerUnlocksAnEnvironment() throws Exception {
		server.lock("d1", "Dev", "bob");

		assertEquals(ExitCode.UNAUTHORISED.code, invoke(new UnlockEnvironment(), "unlock-environment", "domain", "d1", "environment", "Dev",
				"username", "alice"));
		// The refused unlock leaves the lock with its owner.
		assertEquals("bob", server.lockOwner("d1", "Dev"));
		assertEquals(ExitCode.SUCCESS.code, invoke(new UnlockEnvironment(), "unlock-environment", "domain", "d1", "environment", "Dev",
				"username", "bob"));
		assertEquals(null, server.lockOwner("d1", "Dev"));
	}

	@Test
	void aManagedStubIsConfiguredStartedAndStopped() throws Exception {
		server.managedStub("d1", "Dev", "m1", "Payments");

		assertEquals(ExitCode.SUCCESS.code, invoke(new UpdateManagedStub(), "update-managed-stub", "stubId", "m1", "logLevel", "DEBUG",
				"optimizeForPerformance", "true", "responseTime", "{\"min\":10}"));
		final JsonNode configuration = server.managedStub("m1").get("configuration");
		assertEquals("DEBUG", configuration.get("logging_level").asText());
		assertEquals(true, configuration.get("optimize_for_performance").asBoolean());
		assertEquals(10, configuration.at("/response_time/min").asInt());
		// An unknown stub id gives ACTION_FAILED.
		assertEquals(ExitCode.ACTION_FAILED.code, invoke(new UpdateManagedStub(), "update-managed-stub", "stubId", "m2", "logLevel", "DEBUG"));

		assertEquals(ExitCode.SUCCESS.code, invoke(new StartManagedStub(), "start-managed-stub", "domain", "d1", "environment", "Dev", "name", "Payments"));
		assertEquals("running", server.managedStub("m1").get("state").asText());
		assertEquals(ExitCode.SUCCESS.code, invoke(new StopManagedStub(), "stop-managed-stub", "domain", "d1", "environment", "Dev", "id", "m1"));
		assertEquals("stopped", server.managedStub("m1").get("state").asText());
	}
}
