/*
 * Starts the agent of the built product as a separate process through run.sh, with output and
 * errors merged into one stream. Each start gets a data folder in the test's temporary folder and
 * a free port for the integrated database, passed in through JAVA_OPTS. The tests cover three
 * cases: a missing configuration ends the process with exit code 2, the start line reports the
 * number of external agents, and the database takes connections while the agent runs. awaitStart
 * reads the output up to the start line and fails with everything read so far if the process ended
 * first.
 */
package com.talnoro.ghtester.agent.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the agent application in the built product (run.sh in the folder named by the system
 * property product.dir).
 */
class AgentIT {

	/**
	 * A fresh folder for each test, so data written by one agent run is never seen by the next.
	 */
	@TempDir
	Path temp;

	/** The port of the agent's integrated database. */
	private int databasePort;

	/**
	 * Binding a ServerSocket to port 0 lets the system pick a free port; the socket closes before
	 * the agent starts so the agent can bind it. The port is kept in databasePort because the
	 * database test connects to it from this JVM.
	 */
	private Process start(Path config) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("product.dir"), "run.sh").getPath(), "agent",
				"-config", config.toString()).redirectErrorStream(true);
		builder.environment().put("GHTESTER_DATA", temp.resolve("data").toString());
		try (ServerSocket socket = new ServerSocket(0)) {
			databasePort = socket.getLocalPort();
		}
		// Setting JAVA_OPTS here replaces any value inherited from the test's environment.
		builder.environment().put("JAVA_OPTS", "-Dcom.talnoro.jdbc.integratedDB.port=" + databasePort);
		return builder.start();
	}

	/** Reads the agent's output up to the line that tells it has started, and returns that line. */
	private static String awaitStart(Process process, BufferedReader reader) throws Exception {
		StringBuilder output = new StringBuilder();
		String line;
		// Stops at the first line that contains the marker, or at end of stream when the process
		// ended without printing it.
		while ((line = reader.readLine()) != null && !line.contains("Agent started with")) {
			output.append(line).append('\n');
		}
		// A null line means the output closed before the start line; the message then shows all
		// output read.
		assertTrue(line != null && process.isAlive(), output.toString());
		return line;
	}

	@Test
	void anUnreadableConfigurationEndsTheAgentWithItsExitCode() throws Exception {
		Process process = start(temp.resolve("missing.config"));
		// readAllBytes returns only when the process closes its output, so this read already waits
		// for the agent to end.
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
			String line = awaitStart(process, reader);
			// The configuration names one external agent and turns rqm off with enabled="false";
			// the start line must count exactly that one.
			assertTrue(line.contains("Agent started with 1 external agent(s)"), line);
		} finally {
			process.destroy();
			process.waitFor(30, TimeUnit.SECONDS);
		}
	}

	@Test
	void aConnectionToTheIntegratedDatabaseWorksWhileTheAgentRunsUntilItsStop() throws Exception {
		Path config = temp.resolve("Agent.config");
		Files.writeString(config, "<agent/>");
		Process process = start(config);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			awaitStart(process, reader);
			// Uses the same property name that JAVA_OPTS gave the agent, so the factory in this
			// JVM targets the agent's database port.
			System.setProperty("com.talnoro.jdbc.integratedDB.port", String.valueOf(databasePort));
			DbConnectionPoolParameters parameters = new DbConnectionPoolParameters();
			parameters.setDriverClass("org.apache.derby.jdbc.ClientDriver");
			parameters.setUseIntegratedDB(true);
			try (Connection connection = new DbConnectionFactory().getSimulationConnection(parameters);
					Statement statement = connection.createStatement()) {
				statement.execute("CREATE TABLE ORDERS (ID INT, ITEM VARCHAR(20))");
				// A multi-row insert of two rows, so executeUpdate must report 2.
				assertEquals(2, statement.executeUpdate("INSERT INTO ORDERS VALUES (1, 'book'), (2, 'pen')"));
			}

			// After this call a new connection must fail with SQLException while the agent process
			// itself stays alive.
			new Application().stop();

			assertThrows(SQLException.class, () -> new DbConnectionFactory().getSimulationConnection(parameters).close());
			assertTrue(process.isAlive());
		} finally {
			process.destroy();
			process.waitFor(30, TimeUnit.SECONDS);
		}
	}
}
