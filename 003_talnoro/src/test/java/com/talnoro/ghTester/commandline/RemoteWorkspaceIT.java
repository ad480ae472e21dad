package com.talnoro.ghTester.commandline;

import static com.talnoro.ghTester.commandline.TestAgent.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.project.core.UnlicensedRunTests;
import com.greenhat.comms.catalog.CloseWorkspace;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.rtcp.RtcpServerStandIn;

/**
 * RunTests as a remote workspace of an agent (-remoteWorkspace, -ghServerURL the server stand-in,
 * -controlledBy the agent's socket, which the test plays, -agentId, -instanceName, -instanceUUID):
 * it runs what the server queues for the instance and reports its tasks and failures to the server.
 * The jobs begin behind the job licence check (UnlicensedRunTests).
 */
class RemoteWorkspaceIT {

	@TempDir
	Path temp;

	@Test
	void theWorkspaceRunsWhatTheServerQueuesForIt() throws Exception {
		try (RtcpServerStandIn server = new RtcpServerStandIn(0); TestAgent agent = new TestAgent()) {
			// A fresh project whose stubs have the ids stub-first and stub-second, created with
			// null server settings.
			final File project = ProjectWithTwoStubs.create(temp.resolve("Shop").toFile(), null);
			final Path log = temp.resolve("output.txt");
			// The waits below read output.txt in the temp folder, the file where the process's
			// output is expected.
			final Process workspace = UnlicensedRunTests.runTests(temp, true, "-project", project.getPath(), "-remoteWorkspace", "-ghServerURL",
					server.getUrl(), "-controlledBy", agent.controlledBy("s2"), "-agentId", "a1", "-instanceName", "workspace1", "-instanceUUID", "w1").start();
			try {
				// accept blocks until the process connects with spawn id s2 and reports that its
				// project is open, so the tasks below are queued only after that.
				agent.accept("s2");
				waitUntil(() -> Files.readString(log).contains(UnlicensedRunTests.BEHIND_THE_LICENCE));
				final String environment = ProjectWithTwoStubs.environment(project);
				// t1 names the existing stub id stub-first; t2 names the id nothing, which the
				// project lacks.
				server.startTask("a1", "w1", "stub-first", environment, "t1").startTask("a1", "w1", "nothing", environment, "t2");

				// waitUntil polls every 200 ms for up to a minute and fails the test on time-out.
				waitUntil(() -> server.tasks("a1", "w1").equals(List.of("t1 stub-first")));
				waitUntil(() -> !server.agentLog().isEmpty());
				// Only t2 fails, so the agent log must hold exactly one entry, which starts with
				// that task's id.
				assertTrue(server.agentLog().get(0).startsWith("t2 "), server.agentLog().toString());
				assertEquals(1, server.agentLog().size());

				agent.send(new CloseWorkspace());
				// waitFor returns false if the process is still alive after 60 seconds, which
				// fails the assertion.
				assertTrue(workspace.waitFor(60, TimeUnit.SECONDS));
			} finally {
				// Prints the process's log only when it has not ended, to help tell where it
				// stopped.
				if (workspace.isAlive()) {
					System.out.println(Files.readString(log));
				}
				// Runs whether or not the assertions passed, so a hung process is killed before
				// the temp folder is removed.
				workspace.destroyForcibly();
			}
		}
	}

	@Test
	void theWorkspaceEndsWithAFailureWhenItsAgentGoes() throws Exception {
		try (RtcpServerStandIn server = new RtcpServerStandIn(0); TestAgent agent = new TestAgent()) {
			final File project = ProjectWithTwoStubs.create(temp.resolve("Shop").toFile(), null);
			final Process workspace = UnlicensedRunTests.runTests(temp, true, "-project", project.getPath(), "-remoteWorkspace", "-ghServerURL",
					server.getUrl(), "-controlledBy", agent.controlledBy("s3"), "-agentId", "a1", "-instanceName", "workspace1", "-instanceUUID", "w1").start();
			try {
				agent.accept("s3");
				// Closing the agent's sockets right after the project opens leaves the workspace
				// without its controller.
				agent.close();
				assertTrue(workspace.waitFor(60, TimeUnit.SECONDS));
				assertNotEquals(0, workspace.exitValue());
			} finally {
				workspace.destroyForcibly();
			}
		}
	}
}
