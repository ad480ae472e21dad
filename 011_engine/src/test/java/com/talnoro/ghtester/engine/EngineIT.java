package com.talnoro.ghtester.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the engine application of the built product (run.sh in the folder named by the system property
 * product.dir) as a performance test engine would be started by an agent: it tells the controller's event
 * URL that it has started, with its process id and the URL it listens on, and then keeps the controller
 * informed with heartbeats.
 */
class EngineIT {

	@TempDir
	Path temp;

	@Test
	void theEngineReportsToItsControllerThatItHasStarted() throws Exception {
		final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		// Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system
		// default.
		final HttpServer controller = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		controller.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends the 200 response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		controller.start();
		final String base = "http://127.0.0.1:" + controller.getAddress().getPort();
		final ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("product.dir"), "run.sh").getPath(), "engine",
				"-processId", "7", "-eventURL", base + "/node1/eventhandler", "-agentURL", base + "/agent")
				.redirectErrorStream(true).redirectOutput(temp.resolve("engine.log").toFile());
		builder.environment().put("GHTESTER_DATA", temp.resolve("data").toString());
		// Points user.home at the temporary folder, so the engine writes nothing into the real
		// home directory.
		builder.environment().put("JAVA_OPTS", "-Duser.home=" + Files.createDirectories(temp.resolve("home")));
		final Process engine = builder.start();
		try {
			// Waits up to 90 seconds; null means the engine sent nothing, and the log becomes the
			// failure message.
			final String started = requests.poll(90, TimeUnit.SECONDS);
			final String log = Files.readString(temp.resolve("engine.log"));
			assertNotNull(started, log);
			assertTrue(started.startsWith("/node1/eventhandler "), started);
			final Map<String, String> event = new java.util.HashMap<String, String>();
			// The body starts after the first space. It is split at "&" and each pair at the first
			// "=" only, so a value may itself hold "=". For example, "event=started&processId=7"
			// gives event→started and processId→7.
			for (final String pair : started.substring(started.indexOf(' ') + 1).split("&")) {
				final String[] keyValue = pair.split("=", 2);
				event.put(keyValue[0], java.net.URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
			}
			assertEquals("started", event.get("event"));
			assertEquals("7", event.get("processId"));
			// Only scheme, host and port are allowed; any path after the port fails the match.
			assertTrue(event.get("eventURL").matches("http://[^:]+:\\d+"), event.get("eventURL"));

			final String heartbeat = requests.poll(90, TimeUnit.SECONDS);
			assertNotNull(heartbeat, Files.readString(temp.resolve("engine.log")));
			assertTrue(heartbeat.startsWith("/node1/taskHeartbeat "), heartbeat);
			assertTrue(engine.isAlive());
		} finally {
			// The engine is stopped before the controller, so it cannot post to a server that is
			// already gone.
			engine.destroy();
			engine.waitFor(30, TimeUnit.SECONDS);
			controller.stop(0);
		}
	}
}
