package com.talnoro.ghTester.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The lock and unlock tasks against a loopback server holding one environment locked by "bob": each outcome
 * gives its exit code, which sets the failure property.
 */
class EnvironmentLockTasksTest {

	private HttpServer server;
	private String url;
	private volatile String lockOwner = "bob";
	private final List<String> requests = new ArrayList<>();

	@BeforeEach
	void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private void handle(final HttpExchange ex) throws IOException {
		final String path = ex.getRequestURI().getPath();
		final String method = ex.getRequestMethod();
		synchronized (requests) {
			requests.add(method + " " + path);
		}
		String body = "";
		int status = 200;
		if (path.equals("/rest/environments/") && method.equals("GET")) {
			body = "<environments><environment name='Dev' href='d1/Dev/'/></environments>";
		} else if (path.equals("/rest/environments/d1/Dev/")) {
			body = "<environment name='Dev'><lock locked='" + (lockOwner != null) + "' href='lock/'/></environment>";
		} else if (path.equals("/rest/environments/d1/Dev/lock/") && method.equals("GET")) {
			body = "<lock user='" + lockOwner + "'><time start='1' expected-duration='60000'/><reason>tests</reason></lock>";
		} else if (path.equals("/rest/environments/d1/Dev/lock/") && method.equals("DELETE")) {
			lockOwner = null;
		} else if (path.equals("/rest/environments/d1/Dev/lock/") && method.equals("POST")) {
			lockOwner = "alice";
		} else {
			status = 404;
		}
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private LockEnvironment lockTask(final Project project) {
		final LockEnvironment task = new LockEnvironment();
		task.setProject(project);
		task.setServerURL(url);
		task.setDomain("d1");
		task.setEnvironment("Dev");
		task.setUsername("alice");
		task.setWaitFor("-1");
		task.setFailureProperty("failed");
		return task;
	}

	@Test
	void lockHeldByAnotherUserFailsUnlessForced() {
		final Project project = new Project();
		lockTask(project).execute();
		assertEquals("true", project.getProperty("failed"));
		assertEquals("bob", lockOwner);

		final Project forced = new Project();
		final LockEnvironment task = lockTask(forced);
		task.setForce("true");
		task.execute();
		assertNull(forced.getProperty("failed"));
		assertEquals("alice", lockOwner);
		synchronized (requests) {
			assertEquals(true, requests.contains("DELETE /rest/environments/d1/Dev/lock/"));
		}
	}

	@Test
	void unlockOfAnotherUsersLockIsUnauthorised() {
		server.removeContext("/");
		server.createContext("/", ex -> {
			if (ex.getRequestMethod().equals("DELETE")) {
				ex.sendResponseHeaders(403, -1);
				ex.close();
			} else {
				handle(ex);
			}
		});
		final Project project = new Project();
		final UnLockEnvironment task = new UnLockEnvironment();
		task.setProject(project);
		task.setServerURL(url);
		task.setDomain("d1");
		task.setEnvironment("Dev");
		task.setUsername("alice");
		task.setFailureProperty("failed");
		task.setHaltOnFailure(false);
		task.execute();
		assertEquals("true", project.getProperty("failed"));
		assertEquals("bob", lockOwner);
	}
}
