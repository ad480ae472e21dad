/*
 * Launches the built product's commandline application as a child process for each server command,
 * pointed with --serverUrl at an RtcpServerStandIn, and checks the exit code and the server's
 * resulting state. The one test seeds the server with a stub, a scenario, a managed stub and an
 * environment lock, then runs the commands in order, so later checks depend on earlier commands
 * having succeeded. The server field is assigned inside the test and read by run, so run can only
 * be called after that assignment.
 */
package com.talnoro.ghTester.commandline.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.rtcp.RtcpServerStandIn;

/**
 * The server commands of the built product (run.sh in the folder named by the system property
 * product.dir), run against the server stand-in that this test starts.
 */
class ServerCommandsIT {

	/**
	 * Each run gets its own data folder below this directory.
	 */
	@TempDir
	Path temp;

	private RtcpServerStandIn server;

	/** Runs {@code run.sh commandline --serverUrl URL ARGS...} and returns its exit code. */
	private int run(String... args) throws Exception {
		final List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("product.dir"), "run.sh").getPath());
		// Every command gets the same --serverUrl ahead of its own arguments.
		command.addAll(Arrays.asList("commandline", "--serverUrl", server.getUrl()));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets one read collect all output, and the child cannot block
		// on an unread stderr pipe.
		final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		// System.nanoTime makes the data folder differ between runs, so no run sees another run's
		// data.
		builder.environment().put("GHTESTER_DATA", temp.resolve("data" + System.nanoTime()).toString());
		final Process process = builder.start();
		// readAllBytes returns only when the child closes its output, so waitFor below mostly
		// confirms the exit; the 60-second limit fails the test with the output as message.
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
		System.out.println(output);
		return process.exitValue();
	}

	@Test
	void theServerCommandsChangeTheServersState() throws Exception {
		try (RtcpServerStandIn standIn = new RtcpServerStandIn(0)) {
			// The calls chain on the returned server, and the result is kept in the field that run
			// reads.
			server = standIn.stub("d1", "Dev", "s1", "Orders", "1.0", "Shop", "buy").scenario("d1", "Dev", "sc1", "Smoke", "alice", "s1")
					.managedStub("d1", "Dev", "m1", "Payments").lock("d1", "Test", "bob");

			assertEquals(ExitCode.SUCCESS.code, run("--domain", "d1", "--environment", "Dev", "--name", "Orders", "start-stub"));
			assertEquals(List.of("1.0 RUNNING"), server.instances("d1", "Dev", "s1"));
			assertEquals(ExitCode.SUCCESS.code, run("--domain", "d1", "--environment", "Dev", "--name", "Orders", "stop-stub"));
			assertEquals(List.of(), server.instances("d1", "Dev", "s1"));

			assertEquals(ExitCode.SUCCESS.code, run("--domain", "d1", "--environment", "Dev", "--name", "Smoke", "start-scenario"));
			assertEquals("RUNNING", server.scenarioStatus("d1", "Dev", "sc1"));
			assertEquals(ExitCode.SUCCESS.code, run("--domain", "d1", "--environment", "Dev", "--name", "Smoke", "stop-scenario"));
			assertEquals("STOPPED", server.scenarioStatus("d1", "Dev", "sc1"));

			// A user who does not own the lock is refused with UNAUTHORISED; the lock owner then
			// succeeds and the lock is gone.
			assertEquals(ExitCode.UNAUTHORISED.code, run("--domain", "d1", "--environment", "Test", "--username", "alice", "unlock-environment"));
			assertEquals(ExitCode.SUCCESS.code, run("--domain", "d1", "--environment", "Test", "--username", "bob", "unlock-environment"));
			assertEquals(null, server.lockOwner("d1", "Test"));

			// update-managed-stub selects the stub by --stubId, without domain or environment; the
			// JSON pointer reads the nested logging level.
			assertEquals(ExitCode.SUCCESS.code, run("--stubId", "m1", "--logLevel", "DEBUG", "update-managed-stub"));
			assertEquals("DEBUG", server.managedStub("m1").at("/configuration/logging_level").asText());
			assertEquals(ExitCode.SUCCESS.code, run("--domain", "d1", "--environment", "Dev", "--name", "Payments", "start-managed-stub"));
			assertEquals("running", server.managedStub("m1").get("state").asText());
			// Stopping selects the managed stub by --id, while starting selected it by --name.
			assertEquals(ExitCode.SUCCESS.code, run("--domain", "d1", "--environment", "Dev", "--id", "m1", "stop-managed-stub"));
			assertEquals("stopped", server.managedStub("m1").get("state").asText());
		}
	}
}
