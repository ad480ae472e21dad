/*
 * Runs a stub publish job against a local HTTP server that refuses the first request with 401 and
 * accepts the second with 201. It then checks that the job signs in once, sends again and ends OK.
 * The project, environment and parameters are dynamic proxies that answer only the methods named
 * to them.
 */
package com.talnoro.ghTester.stub.publish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PublishStubsJobTest {

	@TempDir
	Path temp;

	/**
	 * Answers are name/value pairs matched on the method name alone, and the first pair wins. Any
	 * other method returns null, which fails for a method with a primitive return.
	 */
	private static <T> T proxy(Class<T> type, Object... answers) {
		return type.cast(Proxy.newProxyInstance(PublishStubsJobTest.class.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
			for (int i = 0; i < answers.length; i += 2) {
				if (method.getName().equals(answers[i])) {
					return answers[i + 1];
				}
			}
			return null;
		}));
	}

	/** A publish that the server refuses as unauthorised (an expired logon) signs in again and is sent once more. */
	@Test
	void anUnauthorisedPublishSignsInAgainAndRetries() throws Exception {
		// The list is mutable because the handler removes each status as it sends it, so a third
		// request would find it empty and fail.
		final List<Integer> answers = new ArrayList<Integer>(List.of(401, 201));
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The body is read fully before answering, and -1 below sends the status with no
			// response body.
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(answers.remove(0), -1);
			exchange.close();
		});
		server.start();
		try {
			final ProjectDefinition definition = ProjectDefinition.createNew();
			final Project project = proxy(Project.class, "getProjectDefinition", definition, "getRoot",
					proxy(IProject.class, "getLocation", org.eclipse.core.runtime.Path.fromOSString(temp.toString())));
			final Environment environment = proxy(Environment.class, "getId", "env1", "getName", "Dev");
			final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			final AtomicInteger signIns = new AtomicInteger();
			final PublishStubsJob job = new PublishStubsJob(project, proxy(PublishStubsJob.PublishParameters.class, "getEnvironments",
					List.of(environment), "getGHServerURL", url, "getDomain", "d1", "getMajorVersion", 1, "getMinorVersion", 0),
					List.of()) {
				@Override
				protected boolean handleAuthenticationError() {
					signIns.incrementAndGet();
					return true;
				}

				@Override
				protected boolean handleStubOverwritePrompt(String errorResponse) {
					return false;
				}
			};
			assertTrue(job.run(new NullProgressMonitor()).isOK());
			assertEquals(1, signIns.get());
			// With both statuses used, the server saw exactly the refused request and its retry.
			assertTrue(answers.isEmpty());
		} finally {
			server.stop(0);
		}
	}
}
