/*
 * Starts and stops a scenario through the tasks, then checks the exit codes, the scenario status
 * and the stub instances on the server. Every test begins from the same seed: stubs s1 and s2 in
 * d1/Dev, and a scenario sc1 named Smoke that is made of both and owned by one user.
 */
package com.talnoro.ghTester.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Starting and stopping a scenario with the tasks, against the server stand-in. */
class ScenarioTasksTest extends RtcpStandInTasks {

	@BeforeEach
	void seed() {
		// stub returns the server, so the calls chain, and both stubs are seeded before the
		// scenario that lists their ids.
		server.stub("d1", "Dev", "s1", "Orders", "1.0", "Shop", "buy").stub("d1", "Dev", "s2", "Stock", "1.0", "Shop", "count")
				.scenario("d1", "Dev", "sc1", "Smoke", "alice", "s1", "s2");
	}

	private StartScenario startTask(String environment) {
		final StartScenario task = task(new StartScenario());
		task.setServerURL(server.getUrl());
		task.setDomain("d1");
		task.setEnvironment(environment);
		// The scenario is started by its name, Smoke, not by its id sc1.
		task.setName("Smoke");
		task.setFailureProperty("failed");
		return task;
	}

	@Test
	void aScenarioRunsItsStubsUntilStopped() {
		// Starting the scenario runs each of its stubs, so s2 shows one instance at version 1.0.
		assertEquals(ExitCode.SUCCESS.code, run(startTask("Dev")));
		assertEquals("RUNNING", server.scenarioStatus("d1", "Dev", "sc1"));
		assertEquals(List.of("1.0 RUNNING"), server.instances("d1", "Dev", "s2"));

		// The stop names only the environment and the owner, not the scenario. Even so, sc1 stops
		// and s1 is left with no instance.
		final StopScenario stop = task(new StopScenario());
		stop.setServerURL(server.getUrl());
		stop.setDomain("d1");
		stop.setEnvironment("Dev");
		stop.setOwner("alice");
		assertEquals(ExitCode.SUCCESS.code, run(stop));
		assertEquals("STOPPED", server.scenarioStatus("d1", "Dev", "sc1"));
		assertEquals(List.of(), server.instances("d1", "Dev", "s1"));
	}

	@Test
	void aRunningScenarioRestartsOnlyWhenForced() {
		assertEquals(ExitCode.SUCCESS.code, run(startTask("Dev")));
		// A plain second start of a running scenario gives SCENARIO_ALREADY_RUNNING. Forcing it,
		// with stopStubs set to operations, restarts it, and s1 then shows a single running
		// instance.
		assertEquals(ExitCode.SCENARIO_ALREADY_RUNNING.code, run(startTask("Dev")));
		assertEquals("true", project.getProperty("failed"));

		final StartScenario forced = startTask("Dev");
		forced.setForce("true");
		forced.setStopStubs("operations");
		assertEquals(ExitCode.SUCCESS.code, run(forced));
		assertEquals(List.of("1.0 RUNNING"), server.instances("d1", "Dev", "s1"));
	}

	@Test
	void aStartIsRefusedInALockedOrUnknownEnvironment() {
		server.lock("d1", "Dev", "bob");
		assertEquals(ExitCode.ENVIRONMENT_LOCKED.code, run(startTask("Dev")));
		assertEquals(ExitCode.DOMAIN_OR_ENV_NOT_FOUND.code, run(startTask("Prod")));
		// Neither refused start changed the scenario, which stays STOPPED.
		assertEquals("STOPPED", server.scenarioStatus("d1", "Dev", "sc1"));
	}
}
