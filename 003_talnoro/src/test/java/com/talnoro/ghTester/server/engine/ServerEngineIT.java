package com.talnoro.ghTester.server.engine;

import static com.talnoro.ghTester.commandline.TestAgent.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.commandline.ProjectWithTwoStubs;
import com.talnoro.ghTester.commandline.TestAgent;
import com.talnoro.ghTester.project.core.AutomationServerSettings;
import com.talnoro.ghTester.project.core.ProjectServerSslSettings;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.ghTester.project.core.UnlicensedRunTests;
import com.talnoro.jdbc.IntegratedDBServer;
import com.greenhat.comms.catalog.CloseWorkspace;
import com.greenhat.comms.catalog.EngineDetails;
import com.greenhat.comms.catalog.EngineRunResource;
import com.greenhat.comms.catalog.EngineRunResourceResponse;
import com.greenhat.comms.catalog.EngineStopExecutionResponse;
import com.greenhat.comms.catalog.EngineStopExecutions;
import com.greenhat.comms.catalog.EngineUpdateResource;
import com.greenhat.comms.catalog.ResponseCode;
import com.greenhat.comms.catalog.beans.EngineResponseCode;
import com.greenhat.comms.catalog.beans.Property;
import com.greenhat.comms.catalog.beans.ResponseTimeConfig;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.rtcp.RtcpServerStandIn;

/**
 * RunTests started as an agent starts an engine for the server (-controlledBy the agent's socket,
 * -agentId, -instanceName, -instanceUUID; the server's project id in SERVER_PROJECT_ID), on a project
 * whose automation server is the server stand-in (over https, which is all its client speaks). The
 * test plays the agent. The stubs' jobs begin behind the job licence check (UnlicensedRunTests).
 */
class ServerEngineIT {

	@TempDir
	Path temp;

	private Path log;

	/** The engines started and the output of each. */
	private final Map<Process, Path> engines = new LinkedHashMap<>();

	/** Starts RunTests as the agent starts an engine for the server, behind the licence check or through the product's launcher. */
	private Process engine(final File project, final TestAgent agent, final boolean behindTheLicence) throws Exception {
		final String spawnId = behindTheLicence ? "s1" : "s0";
		final Path folder = Files.createDirectories(temp.resolve(spawnId));
		log = folder.resolve("output.txt");
		final ProcessBuilder builder = UnlicensedRunTests.runTests(folder, behindTheLicence, "-project", project.getPath(), "-controlledBy",
				agent.controlledBy(spawnId), "-agentId", "a1", "-instanceName", "engine1", "-instanceUUID", "e1");
		builder.environment().put("SERVER_PROJECT_ID", "p1");
		// the integrated database that the agent runs
		builder.environment().put("JDK_JAVA_OPTIONS", "-Dcom.talnoro.jdbc.integratedDB.port=" + Integer.getInteger("com.talnoro.jdbc.integratedDB.port", 1527));
		final Process engine = builder.start();
		engines.put(engine, log);
		return engine;
	}

	/** Closes the engine's workspace as the agent does, and waits for the engine to end. */
	private static void close(final TestAgent agent, final Process engine) throws Exception {
		agent.send(new CloseWorkspace());
		assertTrue(engine.waitFor(60, TimeUnit.SECONDS));
	}

	/** Prints the output of each engine that still runs, and ends it. */
	@AfterEach
	void endTheEngines() throws Exception {
		for (final Map.Entry<Process, Path> engine : engines.entrySet()) {
			if (engine.getKey().isAlive()) {
				System.out.println(Files.readString(engine.getValue()));
			}
			engine.getKey().destroyForcibly();
		}
	}

	private static RtcpServerStandIn server() throws Exception {
		return new RtcpServerStandIn(0).https(Paths.get(System.getProperty("product.dir"), "certificates", "greenhat2048.jks").toString(), "changeit");
	}

	/** A project with two stubs whose automation server is the stand-in. */
	private File project(final RtcpServerStandIn server) throws Exception {
		final ProjectServerSslSettings trustAll = new ProjectServerSslSettings(ProjectServerSslSettings.TrustMode.TRUST_ALL, null, null);
		return ProjectWithTwoStubs.create(temp.resolve("Shop").toFile(), new ServerSettings(null, null, trustAll,
				new AutomationServerSettings(true, trustAll, server.getHttpsUrl(), ServerProjectDescriptor.create("p1", "Shop"), false)));
	}

	@Test
	void theEngineRunsUpdatesAndStopsTheStubsThatTheServerAsksFor() throws Exception {
		try (RtcpServerStandIn server = server(); TestAgent agent = new TestAgent()) {
			final File project = project(server);
			final String environment = ProjectWithTwoStubs.environment(project);
			final List<Property> oneWorker = List.of(new Property("stub.workerThreadCount", "1"));

			// as the agent starts it, the engine runs the stub up to the job licence check
			Process engine = engine(project, agent, false);
			agent.accept("s0");
			agent.send(new EngineRunResource("x0", "APISTUB", "stub-first", environment, null, oneWorker, null));
			agent.next(EngineDetails.class);
			final EngineRunResourceResponse refused = agent.next(EngineRunResourceResponse.class);
			assertEquals(EngineResponseCode.ERROR, refused.getResponseCode());
			assertTrue(refused.getError().contains("Failed to acquire stub license"), refused.getError());
			close(agent, engine);

			// behind the licence check
			engine = engine(project, agent, true);
			agent.accept("s1");
			waitUntil(() -> Files.readString(log).contains(UnlicensedRunTests.BEHIND_THE_LICENCE));
			final EngineRunResource first = new EngineRunResource("x1", "APISTUB", "stub-first", environment, null, oneWorker, null);
			agent.send(first);
			assertEquals("e1", agent.next(EngineDetails.class).getInstanceUUID());
			final EngineRunResourceResponse started = agent.next(EngineRunResourceResponse.class);
			assertEquals(first.getCorrelationId(), started.getCorrelationId());
			assertEquals(EngineResponseCode.OK, started.getResponseCode(), started.getError());
			agent.send(new EngineRunResource("x2", "APISTUB", "stub-second", environment, null, oneWorker, null));
			assertEquals(EngineResponseCode.OK, agent.next(EngineRunResourceResponse.class).getResponseCode());
			// the same stub in the same environment a second time
			agent.send(new EngineRunResource("x3", "APISTUB", "stub-first", environment, null, null, null));
			final EngineRunResourceResponse conflict = agent.next(EngineRunResourceResponse.class);
			assertEquals(EngineResponseCode.ERROR, conflict.getResponseCode());
			assertTrue(conflict.getError().contains("x3 conflicts with x1"), conflict.getError());

			// the messages that each execution took, as the stub metrics sender sends them every 15 seconds
			final Set<String> counted = new TreeSet<>();
			waitUntil(() -> {
				for (final JsonNode count : server.metrics("p1") == null ? List.<JsonNode>of() : server.metrics("p1").get("counts")) {
					if (count.get("count").asLong() > 0) {
						counted.add(count.get("executionId").asText());
					}
				}
				return counted.size() >= 2;
			});
			assertEquals(Set.of("x1", "x2"), counted);

			agent.send(new EngineUpdateResource("x1", List.of(new Property("stub.log.level", "NORMAL")), null));
			agent.send(new EngineUpdateResource("x1", null, List.of(new ResponseTimeConfig("*", List.of(new Property("stub.responseDistribution", "0"),
					new Property("stub.minResponseTime", "200"), new Property("stub.maxResponseTime", "200"))))));
			waitUntil(() -> Files.readString(log).contains("Changing response time: Minimum response time: 200"));
			// the stubs' workers pass the tag transport's messages through their message switch
			waitUntil(() -> Files.readString(log).contains("[Passed] Instance"));

			agent.send(new EngineStopExecutions(List.of("x1", "x2")));
			assertEquals(ResponseCode.OK, agent.next(EngineStopExecutionResponse.class).getResponseCode());
			assertEquals(ResponseCode.OK, agent.next(EngineStopExecutionResponse.class).getResponseCode());
			close(agent, engine);
		}
	}

	@Test
	void theEngineRunsADatabaseStubWhoseRuleItHeartbeatsUntilItsStop() throws Exception {
		try (ServerSocket port = new ServerSocket(0)) {
			System.setProperty("com.talnoro.jdbc.integratedDB.port", String.valueOf(port.getLocalPort()));
		}
		IntegratedDBServer.start(temp.resolve("database").toFile());
		try (RtcpServerStandIn server = server(); TestAgent agent = new TestAgent()) {
			final File project = project(server);
			final String stub = ProjectWithTwoStubs.addDatabaseStub(project);
			final Process engine = engine(project, agent, true);
			agent.accept("s1");
			waitUntil(() -> Files.readString(log).contains(UnlicensedRunTests.BEHIND_THE_LICENCE));
			agent.send(new EngineRunResource("x1", "APISTUB", stub, ProjectWithTwoStubs.environment(project), null, null, null));
			agent.next(EngineDetails.class);
			final EngineRunResourceResponse started = agent.next(EngineRunResourceResponse.class);
			assertEquals(EngineResponseCode.OK, started.getResponseCode(), started.getError());
			// the rule of the stub's database, which the engine heartbeats every 30 seconds
			waitUntil(() -> server.rules("x1").values().stream().anyMatch(heartbeats -> heartbeats > 0));
			// the stub's snapshot in the simulation database
			waitUntil(() -> {
				try (Connection database = DriverManager.getConnection(IntegratedDBServer.getURL());
						ResultSet rows = database.createStatement().executeQuery("SELECT COUNT(*) FROM ORDERS, CUSTOMERS")) {
					return rows.next() && rows.getInt(1) == 4;
				} catch (final SQLException e) {
					return false;
				}
			});

			agent.send(new EngineStopExecutions(List.of("x1")));
			assertEquals(ResponseCode.OK, agent.next(EngineStopExecutionResponse.class).getResponseCode());
			waitUntil(() -> server.rules("x1").isEmpty());
			close(agent, engine);
		} finally {
			IntegratedDBServer.stop();
		}
	}

	/**
	 * RunTests -controlledBy a file, as the server's test image runs it in a container (here a
	 * Kubernetes service variable): it runs the stubs that each new version of the file lists, and
	 * stops those it no longer lists, and sends the server the state of its stubs runtime, without a
	 * stub whose environment it has not.
	 */
	@Test
	void aFileControlledRunReportsTheStateOfItsStubsToTheServer() throws Exception {
		try (RtcpServerStandIn server = server()) {
			final File project = project(server);
			final String environment = ProjectWithTwoStubs.environment(project);
			final Path folder = Files.createDirectories(temp.resolve("f1"));
			final Path stubs = folder.resolve("stubs.json");
			final String stub = "{\"stub_id\":\"stub-%s\",\"job_id\":\"j%s\",\"environment_name\":\"%s\"}";
			Files.writeString(stubs, "{\"version\":1,\"stubs\":[" + String.format(stub, "first", 1, environment) + ","
					+ String.format(stub, "second", 2, environment) + "," + String.format(stub, "second", 3, "Nowhere") + "]}");
			log = folder.resolve("output.txt");
			final ProcessBuilder builder = UnlicensedRunTests.runTests(folder, true, "-project", project.getPath(), "-controlledBy", stubs.toUri().toString());
			builder.environment().putAll(Map.of("SERVER_PROJECT_ID", "p1", "SERVER_STUBS_RUNTIME_ID", "r1", "KUBERNETES_SERVICE_HOST", "localhost",
					"JDK_JAVA_OPTIONS", "-Ddocker.runtests=true"));
			engines.put(builder.start(), log);

			waitUntil(() -> !server.deployment("p1", "r1").isEmpty());
			assertEquals(Set.of("1 stub-first " + environment, "1 stub-second " + environment), new TreeSet<>(server.deployment("p1", "r1")));
			Files.delete(stubs);
			Files.writeString(stubs, "{\"version\":2,\"stubs\":[" + String.format(stub, "first", 1, environment) + "]}");
			waitUntil(() -> server.deployment("p1", "r1").equals(List.of("2 stub-first " + environment)));
			assertFalse(Files.readString(log).contains("Error updating the runtime status"), Files.readString(log));
		}
	}
}
