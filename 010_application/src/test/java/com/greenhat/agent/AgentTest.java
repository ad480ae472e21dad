/*
 * Runs Agent.main against a small XML configuration written to a temporary folder. The first test
 * checks that the external agent named in the configuration gets init with the parsed document and
 * then start, while main keeps running. The second test checks that a missing configuration file
 * and a class that cannot be loaded each end main with a FatalAgentException carrying its own exit
 * code. The test learns what the agent did only through the shared static event queue.
 */
package com.greenhat.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.greenhat.agent.external.ExternalAgent;
import com.talnoro.common.agent.FatalAgentException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jdom2.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentTest {

	/**
	 * Static because the agent builds its external agent from the class name in the configuration,
	 * not from an instance the test hands over, so events can only reach the test this way.
	 */
	static final BlockingQueue<String> EVENTS = new LinkedBlockingQueue<>();

	/** An external agent as the agent's configuration names it. */
	public static class RecordingExternalAgent implements ExternalAgent {

		@Override
		public void init(final Document config) {
			EVENTS.add("init " + config.getRootElement().getChild("rqm").getAttributeValue("url"));
		}

		@Override
		public void start() {
			EVENTS.add("start");
		}

		@Override
		public void stop() {
			EVENTS.add("stop");
		}
	}

	@Test
	void theAgentInitialisesAndStartsTheConfiguredExternalAgent(@TempDir final Path dir) throws Exception {
		final Path config = dir.resolve("Agent.config");
		Files.write(config, ("<agent><externalAgent class=\"" + RecordingExternalAgent.class.getName() + "\"/>"
				+ "<rqm url=\"https://localhost:9443/qm\"/></agent>").getBytes(StandardCharsets.UTF_8));

		// main keeps running after it starts the external agent, so it gets its own thread; being
		// a daemon, it cannot keep the test JVM alive.
		final Thread agent = new Thread(() -> {
			try {
				Agent.main(new String[] { "-config", config.toString() });
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		agent.setDaemon(true);
		agent.start();

		// poll returns null after 10 seconds, which fails the equality; the order of the two polls
		// requires init before start.
		assertEquals("init https://localhost:9443/qm", EVENTS.poll(10, TimeUnit.SECONDS));
		assertEquals("start", EVENTS.poll(10, TimeUnit.SECONDS));
		assertTrue(agent.isAlive());
		// main ends with InterruptedException, which the thread's catch turns back into the
		// interrupt flag.
		agent.interrupt();
	}

	@Test
	void aMissingConfigurationOrExternalAgentEndsTheAgentWithItsExitCode(@TempDir final Path dir) throws Exception {
		final FatalAgentException noConfig = assertThrows(FatalAgentException.class,
				() -> Agent.main(new String[] { "-config", dir.resolve("none.config").toString() }));
		assertEquals(Agent.EXIT_BAD_CONFIG, noConfig.getExitCode());

		final Path config = dir.resolve("Agent.config");
		// The class name cannot be loaded, so the failure comes from the external agent rather
		// than from the configuration.
		Files.write(config, "<agent><externalAgent class=\"no.such.Agent\"/></agent>".getBytes(StandardCharsets.UTF_8));
		final FatalAgentException noClass = assertThrows(FatalAgentException.class,
				() -> Agent.main(new String[] { "-config", config.toString() }));
		assertEquals(Agent.EXIT_EXTERNAL_AGENT_FAILED, noClass.getExitCode());
	}
}
