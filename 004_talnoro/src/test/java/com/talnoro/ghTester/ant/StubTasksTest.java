/*
 * Exercises the stub tasks against a seeded server. Starting picks a version and is refused where
 * the environment or agents do not allow it, stopping removes the instance, and updating a managed
 * stub writes its configuration. Each outcome is read from the logged exit code and from what the
 * server then holds.
 */
package com.talnoro.ghTester.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.util.List;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;

/** Starting and stopping stubs, and saving a managed stub's configuration, with the tasks against the server stand-in. */
class StubTasksTest extends RtcpStandInTasks {

	private StartStub startTask(String environment) {
		final StartStub task = task(new StartStub());
		task.setServerURL(server.getUrl());
		task.setDomain("d1");
		task.setEnvironment(environment);
		task.setName("Orders");
		task.setFailureProperty("failed");
		return task;
	}

	@Test
	void theNewestVersionStartsAndStops() {
		// The stub is seeded at versions 1.2 and 1.10, and the start picks 1.10. Versions are
		// therefore compared number by number, not as text, where 1.2 would sort after 1.10. The
		// chosen version goes into the project property started.
		server.stub("d1", "Dev", "s1", "Orders", "1.2", "Shop", "buy", "sell").stub("d1", "Dev", "s1", "Orders", "1.10", "Shop", "buy", "sell");
		final StartStub start = startTask("Dev");
		start.setVersionProperty("started");
		assertEquals(ExitCode.SUCCESS.code, run(start));
		assertEquals("1.10", project.getProperty("started"));
		assertEquals(List.of("1.10 RUNNING"), server.instances("d1", "Dev", "s1"));

		final StopStub stop = task(new StopStub());
		stop.setServerURL(server.getUrl());
		stop.setDomain("d1");
		stop.setEnvironment("Dev");
		stop.setName("Orders");
		assertEquals(ExitCode.SUCCESS.code, run(stop));
		assertEquals(List.of(), server.instances("d1", "Dev", "s1"));
	}

	@Test
	void aStartIsRefusedWhereTheServerCannotRunTheStub() {
		// Dev is locked by another user, and environment Test holds its own copy of the stub,
		// under id s2.
		server.stub("d1", "Dev", "s1", "Orders", "1.0", null).lock("d1", "Dev", "bob").stub("d1", "Test", "s2", "Orders", "1.0", null);

		assertEquals(ExitCode.ENVIRONMENT_LOCKED.code, run(startTask("Dev")));
		assertEquals("true", project.getProperty("failed"));
		// Prod was never seeded, so the start gives DOMAIN_OR_ENV_NOT_FOUND.
		assertEquals(ExitCode.DOMAIN_OR_ENV_NOT_FOUND.code, run(startTask("Prod")));
		final StartStub onAgents = startTask("Test");
		onAgents.setAttributes("linux, gpu");
		// Asked to run on agents with the attributes linux and gpu, the start finds no such agent,
		// gives AGENT_NOT_FOUND and starts no instance.
		assertEquals(ExitCode.AGENT_NOT_FOUND.code, run(onAgents));
		assertEquals(List.of(), server.instances("d1", "Test", "s2"));

		// This task's force is set with a boolean. The forced start goes through the other user's
		// lock.
		final StartStub forced = startTask("Dev");
		forced.setForce(true);
		assertEquals(ExitCode.SUCCESS.code, run(forced));
		assertEquals(List.of("1.0 RUNNING"), server.instances("d1", "Dev", "s1"));
	}

	@Test
	void aManagedStubSavesTheGivenConfiguration() {
		server.managedStub("d1", "Dev", "m1", "Payments");
		final UpdateManagedStub update = task(new UpdateManagedStub());
		update.setServerURL(server.getUrl());
		// The update names the stub only by id. The test expects the level under
		// configuration/logging_level, the JSON array text to be stored as an array, and the
		// version text "2" to be stored as the number 2.0.
		update.setStubId("m1");
		update.setLogLevel("DEBUG");
		update.setInputTags("[\"region\"]");
		update.setVersion("2");
		assertEquals(ExitCode.SUCCESS.code, run(update));
		final JsonNode stub = server.managedStub("m1");
		assertEquals("DEBUG", stub.at("/configuration/logging_level").asText());
		assertEquals("region", stub.at("/configuration/input_tags/0").asText());
		assertEquals(2.0, stub.get("version").asDouble());

		// The same task is reused with the unknown id m2. With a failure property, the run gives
		// ACTION_FAILED and sets the property. With haltOnFailure, execute throws BuildException
		// instead, so it is called directly, because run expects a logged code.
		update.setStubId("m2");
		update.setFailureProperty("failed");
		assertEquals(ExitCode.ACTION_FAILED.code, run(update));
		assertEquals("true", project.getProperty("failed"));
		update.setHaltOnFailure(true);
		assertThrows(BuildException.class, update::execute);
	}
}
