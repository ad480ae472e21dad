package com.talnoro.ghTester.project.automationserver.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.project.automationserver.AutomationServerConnection;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;
import com.launchdarkly.eventsource.EventHandler;
import com.launchdarkly.eventsource.EventSource;
import com.launchdarkly.eventsource.MessageEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.jupiter.api.Test;

class EventSourceManagerTest {

	/** Builds real event sources (on a loopback port that takes no connection) and keeps their handler. */
	private static final class Connection implements AutomationServerConnection {
		final List<EventHandler> handlers = new ArrayList<>();

		@Override
		public EventSource createEventSource(URI sseEndpoint, EventHandler handler, AutomationServerHttpsClient.TokenSupplier tokenSupplier) {
			handlers.add(handler);
			return new EventSource.Builder(handler, sseEndpoint).build();
		}

		@Override
		public Response execute(Request req) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void close() {
		}
	}

	private static final class Handler implements EventSourceManager.Handler {
		final List<String> data = new ArrayList<>();

		@Override
		public void onMessage(String type, EventSourceManager.Event event) {
			data.add(event.getData());
		}

		@Override
		public void onError(Throwable t) {
		}
	}

	@Test
	void aHandlerKeepsItsEventsWhenTheStreamDropsAndAnotherHandlerJoins() throws Exception {
		Connection connection = new Connection();
		EventSourceManager manager = new EventSourceManager(connection, () -> "token");
		URI uri = URI.create("http://127.0.0.1:9/events");
		Handler first = new Handler();
		Handler second = new Handler();
		try {
			manager.getEventSource(uri, first);
			// the stream drops once; the source reconnects by itself
			connection.handlers.get(0).onClosed();
			manager.getEventSource(uri, second);
			for (EventHandler handler : connection.handlers) {
				handler.onMessage("update", new MessageEvent("d1"));
			}
		} finally {
			manager.close();
		}
		assertEquals(List.of("d1"), first.data);
		assertEquals(List.of("d1"), second.data);
	}
}
