/*
 * Builds a small project, writes an agent configuration with one RQM adapter, and starts the
 * product's run.sh as a separate process. Agent keeps the process's merged output for assertions
 * and failure messages. await polls server-side state or that output until a condition holds, and
 * fails early if the agent exits. The first test checks registration, claiming, the error result
 * and its attached log; the second checks the messages printed for a refused login and for a port
 * nobody listens on.
 */
package com.talnoro.ghtester.rqm.execution.adapter.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.ProductHarness;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.rqm.RqmServerStandIn;

/**
 * Starts the agent of the built product (run.sh in the folder named by the system property product.dir)
 * with the RQM adapter of its configuration against the RQM stand-in: the adapter logs in, registers, claims
 * the task that waits for it, runs its test through the RunTests launcher, which stops at the job licence
 * check, and posts the result that says so.
 */
class RQMAdapterIT {

	@TempDir
	Path temp;

	/** A started agent and all that it has printed so far. */
	private static final class Agent implements AutoCloseable {
		final Process process;
		/**
		 * StringBuffer is synchronized, since the reader thread appends while the test thread
		 * reads.
		 */
		final StringBuffer output = new StringBuffer();

		Agent(Process process) {
			this.process = process;
			// Drains the output continuously so the agent does not block on a full pipe; it runs
			// as a daemon so a stuck read cannot keep the JVM alive.
			final Thread reader = new Thread(() -> {
				final byte[] buffer = new byte[4096];
				try (InputStream in = process.getInputStream()) {
					// The loop ends at end of stream, when read returns -1.
					for (int n; (n = in.read(buffer)) > 0;) {
						output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
					}
				} catch (IOException e) {
					output.append(e);
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		@Override
		public void close() throws InterruptedException {
			// run.sh starts the agent as a child, and destroying a process does not end its
			// children, so the descendants are destroyed first.
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
			process.waitFor(30, TimeUnit.SECONDS);
		}
	}

	/** A project Shop with the tests Checkout and Refund in the operation Orders/buy, and the environment Dev. */
	private Path writeProject() throws Exception {
		// The two getParent calls climb from the returned path to the folder passed as
		// ghtProjectBaseLocation.
		return ProductHarness.writeProject(temp.resolve("projects/Shop"), "Shop", "0b5c7a52-8f4e-4b8a-9a63-3c1e2d4f5a61", "", "Dev")
				.getParent().getParent();
	}

	private Agent start(String url, String password, String adapterId) throws Exception {
		final Path projects = writeProject();
		final Path config = temp.resolve(adapterId + ".config");
		// A poll interval of 1 keeps task pickup quick; the adapter id is a parameter so one test
		// can start agents with different ids.
		Files.writeString(config, "<agent><externalAgent class=\"" + RQMAdapterFactory.class.getName() + "\"/>"
				+ "<rqm enabled=\"true\"><url value=\"" + url + "\"/><username value=\"alice\"/><password value=\"" + password + "\"/>"
				+ "<rqmProject value=\"Quality Project\"/><ghtProjectBaseLocation value=\"" + projects + "\"/>"
				+ "<rqmAdapterId value=\"" + adapterId + "\"/><rqmPollInterval value=\"1\"/></rqm></agent>");
		final ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("product.dir"), "run.sh").getPath(), "agent",
				"-config", config.toString()).redirectErrorStream(true);
		// Separate data folders per adapter id keep the two agents of the second test apart.
		builder.environment().put("GHTESTER_DATA", temp.resolve("data-" + adapterId).toString());
		// Binding port 0 and closing the socket at once picks a port that is likely free for the
		// integrated database; user.home is also redirected into the temporary folder.
		try (ServerSocket socket = new ServerSocket(0)) {
			builder.environment().put("JAVA_OPTS", "-Duser.home=" + Files.createDirectories(temp.resolve("home"))
					+ " -Dcom.talnoro.jdbc.integratedDB.port=" + socket.getLocalPort());
		}
		return new Agent(builder.start());
	}

	private static void await(BooleanSupplier condition, Agent agent) throws InterruptedException {
		// Waits up to 90 seconds, checking every 200 ms; the assertion message carries all agent
		// output.
		final long deadline = System.currentTimeMillis() + 90_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline && agent.process.isAlive(), agent.output.toString());
			Thread.sleep(200);
		}
	}

	@Test
	void theAdapterRegistersClaimsATaskAndPostsTheResultOfItsRun() throws Exception {
		try (RqmServerStandIn rqm = new RqmServerStandIn(0)) {
			// Two scripts for two tests; the second task is assigned to adapter-two, which is
			// never started in this test.
			rqm.user("alice", "secret").project("other", "Other Project").project("quality", "Quality Project")
					.script("quality", "s1", "Shop", "Orders/buy/Checkout", "Dev", Map.of("amount", "5"))
					.script("quality", "s2", "Shop", "Orders/buy/Refund", "Dev", Map.of());
			final String task = rqm.task("quality", "adapter-one", "s1");
			final String otherAdaptersTask = rqm.task("quality", "adapter-two", "s2");
			try (Agent agent = start(rqm.getUrl(), "secret", "adapter-one")) {
				await(() -> rqm.resource("quality", "tasks", task).contains("requeststate.complete"), agent);

				assertTrue(rqm.resource("quality", "adapter", "adapter-one").contains(">adapter-one</"), agent.output.toString());
				assertTrue(rqm.resource("quality", "tasks", task).contains("<task:taken>true<"), rqm.resource("quality", "tasks", task));
				// Only tasks for this adapter's id are claimed.
				assertTrue(rqm.resource("quality", "tasks", otherAdaptersTask).contains("<task:taken>false<"));
				final String result = rqm.resource("quality", "executionresult", task);
				assertNotNull(result, agent.output.toString());
				// The attachment id in the result leads to the uploaded console log.
				final Matcher attachment = Pattern.compile("IAttachmentRestService/(\\d+)").matcher(result);
				assertTrue(attachment.find() && result.contains("remotescript/s1"), result);
				final String log = rqm.attachment(attachment.group(1));
				assertTrue(log.contains("Executing Checkout in environment Dev") && log.contains("Failed to acquire license"), log);
				// A launcher stopped at the licence check gives error, not failed, as the result
				// state.
				assertTrue(result.contains("com.ibm.rqm.execution.common.state.error"), result);
				// Exactly one execution result exists, under the same id as the task.
				assertEquals(List.of(task), rqm.ids("quality", "executionresult"));
			}
		}
	}

	@Test
	void aWrongPasswordAndAnUnreachableServerAreReportedByTheAdapter() throws Exception {
		try (RqmServerStandIn rqm = new RqmServerStandIn(0)) {
			rqm.user("alice", "secret").project("quality", "Quality Project");
			try (Agent agent = start(rqm.getUrl(), "wrong", "adapter-one")) {
				await(() -> agent.output.indexOf("Unable to connect: Login failed") >= 0, agent);
			}
			// A refused login leaves no adapter registered.
			assertTrue(rqm.ids("quality", "adapter").isEmpty());
		}
		// A port taken and released at once, so nothing should be listening there when the agent
		// connects.
		final int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		try (Agent agent = start("http://127.0.0.1:" + closedPort + "/qm/", "secret", "adapter-two")) {
			await(() -> agent.output.indexOf("Unable to connect: Connection failed") >= 0, agent);
		}
	}
}
