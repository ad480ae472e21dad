/*
 * Checks how StartManagedStub chooses the managed stub to start, using an RtcpClient whose answers
 * are fixed JSON and whose startStub only records the id it gets. The lambda passed to the
 * constructor ignores the URI and token and always returns that client. Domain D has only
 * environment E, with stub 1 named a and stopped, stub 2 named b and running, and stub 3 also
 * named b and stopped.
 */
package com.talnoro.ghTester.commandline.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.common.commandline.Console;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.commandline.api.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class StartManagedStubTest {

	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * Ids passed to startStub, in call order, across every run of the test.
	 */
	private final List<String> started = new ArrayList<String>();

	/** The server's answers, in the JSON the REST API sends. */
	private final RtcpClient server = new RtcpClient() {
		@Override
		public Set<Domain> getDomains() throws java.io.IOException {
			return JSON.readValue("[{\"name\":\"D\",\"environments\":[{\"name\":\"E\"}]}]", new TypeReference<Set<Domain>>() {});
		}

		@Override
		public List<Stub> getStubs(String domain, String environment) throws java.io.IOException {
			return JSON.readValue("[{\"id\":\"1\",\"name\":\"a\",\"state\":\"stopped\"},{\"id\":\"2\",\"name\":\"b\",\"state\":\"running\"},"
					+ "{\"id\":\"3\",\"name\":\"b\",\"state\":\"stopped\"}]", new TypeReference<List<Stub>>() {});
		}

		@Override
		public void startStub(String stubId) {
			started.add(stubId);
		}

		@Override
		public void stopStub(String stubId) {
		}

		@Override
		public void updateManagedStub(String stubId, String body) {
		}
	};

	private Object run(Map<String, String> options) throws Exception {
		return new StartManagedStub((uri, token) -> server).invoke(new Services() {
			@Override
			public Console getConsole() {
				return new com.talnoro.ghTester.commandline.ConsoleImpl(System.out, 80);
			}

			@Override
			public <T> T getOption(String id, Class<T> type) {
				// Map.of returns null for an id that is not in the map, and type.cast passes the
				// null through.
				return type.cast(options.get(id));
			}
		}, "start-managed-stub", new String[0]);
	}

	@Test
	void aStubChosenByNameOrIdStartsOnlyWhenStoppedAndUnique() throws Exception {
		// Name a matches only stub 1, which is stopped, so it is the one started.
		assertEquals(ExitCode.SUCCESS.code, run(Map.of("serverUrl", "http://localhost/", "domain", "D", "environment", "E", "name", "a")));
		assertEquals(List.of("1"), started);

		// Name b matches stubs 2 and 3, so nothing is started.
		assertEquals(ExitCode.MULTIPLE_TARGETS_FOUND.code, run(Map.of("serverUrl", "http://localhost/", "domain", "D", "environment", "E", "name", "b")));
		// Stub 2 is already running, so starting it fails.
		assertEquals(ExitCode.ACTION_FAILED.code, run(Map.of("serverUrl", "http://localhost/", "domain", "D", "environment", "E", "id", "2")));
		// Environment X is not in domain D, which is refused even though stub 3 is stopped.
		assertEquals(ExitCode.DOMAIN_OR_ENV_NOT_FOUND.code, run(Map.of("serverUrl", "http://localhost/", "domain", "D", "environment", "X", "id", "3")));
		// Only the first run reached startStub.
		assertEquals(List.of("1"), started);
	}
}
