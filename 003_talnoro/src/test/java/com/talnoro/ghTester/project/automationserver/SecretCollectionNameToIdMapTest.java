package com.talnoro.ghTester.project.automationserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.launchdarkly.eventsource.EventHandler;
import com.launchdarkly.eventsource.EventSource;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.jupiter.api.Test;

class SecretCollectionNameToIdMapTest {

	/** Answers the collections request of project p1 with the current list; refuses tokens. */
	private static final class Server implements AutomationServerConnection {
		String collections = "{\"data\":[{\"id\":\"c1\",\"name\":\"dev\"}]}";
		final List<String> listed = new ArrayList<>();

		@Override
		public Response execute(Request req) {
			boolean list = req.method().equals("GET") && req.url().encodedPath().equals("/rest/projects/p1/secrets/");
			if (list) {
				listed.add(req.url().queryParameter("type"));
			}
			return new Response.Builder().request(req).protocol(Protocol.HTTP_1_1).code(list ? 200 : 500).message("x")
					.body(ResponseBody.create(list ? collections : "", MediaType.get("application/json"))).build();
		}

		@Override
		public EventSource createEventSource(URI sseEndpoint, EventHandler handler, AutomationServerHttpsClient.TokenSupplier tokenSupplier) {
			return null;
		}

		@Override
		public void close() {
		}
	}

	@Test
	void namesAreResolvedFromTheKeptListAndAnUnknownNameFetchesItAgain() throws Exception {
		Server server = new Server();
		AutomationServerHttpsClient client = new AutomationServerHttpsClient(server, "https://localhost:8443", () -> "offline");
		SecretCollectionNameToIdMap map = new SecretCollectionNameToIdMap();

		assertEquals("c1", map.getId(client, "p1", "dev"));
		assertEquals("c1", map.getId(client, "p1", "dev"));
		assertEquals(1, server.listed.size());
		assertEquals("ENVIRONMENT", server.listed.get(0));

		server.collections = "{\"data\":[{\"id\":\"c1\",\"name\":\"dev\"},{\"id\":\"c2\",\"name\":\"qa\"}]}";
		assertEquals("c2", map.getId(client, "p1", "qa"));
		assertNull(map.getId(client, "p1", "missing"));
		assertEquals(3, server.listed.size());

		Map<String, String> idsToNames = map.getIdsToNames(client, "p1", true);
		assertEquals(Map.of("c1", "dev", "c2", "qa"), idsToNames);
	}
}
