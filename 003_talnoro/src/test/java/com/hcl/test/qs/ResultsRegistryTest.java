package com.hcl.test.qs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hcl.test.qs.cmdline.CommandLinePublishOptions;
import com.hcl.test.qs.resultsregistry.ResultVerdict;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ResultsRegistryTest {

	private HttpServer server;
	private final List<String> requests = new ArrayList<>();
	private String base;

	@BeforeEach
	void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
			String answer = "";
			int status = 200;
			final String path = exchange.getRequestURI().getPath();
			if (path.equals("/rest/tokens/")) {
				answer = "{\"access_token\":\"access-1\"}";
			} else if (path.equals("/rest/projects/") && "GET".equals(exchange.getRequestMethod())) {
				answer = "[{\"id\":\"p1\",\"name\":\"Other\"}]";
			} else if (path.equals("/rest/projects/")) {
				status = 201;
				exchange.getResponseHeaders().add("Location", "/rest/projects/p2");
			}
			final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		base = "http://token:offline-1@127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void aMissingProjectIsCreatedByName() throws IOException {
		final CommandLinePublishOptions options = new CommandLinePublishOptions(base + "/", "Shop");
		options.checkServer(null);
		assertEquals("p2", options.getProjectId());
		assertNull(options.getResultId());
		assertEquals("POST /rest/tokens/ null {\"refresh_token\":\"offline-1\"}", requests.get(0));
		assertEquals("GET /rest/projects/ Bearer access-1 ", requests.get(1));
		assertEquals("POST /rest/projects/ Bearer access-1 {\"name\":\"Shop\"}", requests.get(2));
	}

	@Test
	void aResultAddressNamesItsProjectAndResult() throws IOException {
		final CommandLinePublishOptions options = new CommandLinePublishOptions(base + "/rest/projects/p7/results/r9", "Shop");
		options.checkServer(null);
		options.getUnifiedReportingInstance().getResultsRegistry().updateResult("p7", "r9", () -> ResultVerdict.FAIL, null);
		assertEquals("PUT /rest/projects/p7/results/r9 Bearer access-1 {\"verdict\":\"FAIL\"}", requests.get(1));
	}

	@Test
	void anExecutionsStatusIsPutAtItsAddress() throws IOException {
		new com.hcl.test.qs.execution.QSExecutionStatus(base + "/rest/projects/p7/executions/j3/status").getServer()
				.getExecutionServices()
				.updateStatus(com.hcl.test.qs.resultsregistry.ResultStatus.COMPLETE_WITH_ERROR, "boom");
		assertEquals("PUT /rest/projects/p7/executions/j3/status Bearer access-1 {\"status\":\"COMPLETE_WITH_ERROR\",\"message\":\"boom\"}",
				requests.get(1));
	}
}
