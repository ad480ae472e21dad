package com.talnoro.ghtester.agent.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the agent application in the built product (run.sh in the folder named by the system
 * property product.dir).
 */
class AgentIT {

	@TempDir
	Path temp;

	private Process start(Path config) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("product.dir"), "run.sh").getPath(), "agent",
				"-config", config.toString()).redirectErrorStream(true);
		builder.environment().put("GHTESTER_DATA", temp.resolve("data").toString());
		return builder.start();
	}

	@Test
	void anUnreadableConfigurationEndsTheAgentWithItsExitCode() throws Exception {
		Process process = start(temp.resolve("missing.config"));
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

		assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
		assertEquals(2, process.exitValue(), output);
	}

	@Test
	void theAgentStartsTheConfiguredExternalAgents() throws Exception {
		Path config = temp.resolve("Agent.config");
		Files.writeString(config, "<agent>"
				+ "<externalAgent class=\"com.talnoro.ghtester.rqm.execution.adapter.internal.RQMAdapterFactory\"/>"
				+ "<rqm enabled=\"false\"/></agent>");
		Process process = start(config);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			StringBuilder output = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null && !line.contains("Agent started with")) {
				output.append(line).append('\n');
			}
			assertTrue(line != null && line.contains("Agent started with 1 external agent(s)"), output.toString());
			assertTrue(process.isAlive(), output.toString());
		} finally {
			process.destroy();
			process.waitFor(30, TimeUnit.SECONDS);
		}
	}
}
