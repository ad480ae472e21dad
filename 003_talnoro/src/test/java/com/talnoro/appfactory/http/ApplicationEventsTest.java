/*
 * Tests the HTTP path of application events. A local HTTP server on a free port hands each
 * connection to one POST processor, which passes started events for one event URL to a monitor
 * that queues them. The event API posts an event to that URL, the test reads it back from the
 * queue, and a post to a different URL is expected to fail. A second test serialises an array of
 * transaction names into a form parameter, parses the form bytes back, and checks the array
 * survives commas, percent signs and an empty name.
 */
package com.talnoro.appfactory.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnoro.appfactory.APIException;
import com.talnoro.appfactory.ApplicationFactoryEventProcessor;
import com.talnoro.appfactory.messages.ApplicationExitedEvent;
import com.talnoro.appfactory.messages.ApplicationHeartbeatEvent;
import com.talnoro.appfactory.messages.ApplicationMessageEvent;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;
import com.talnoro.appfactory.messages.ApplicationSuspendedEvent;
import com.talnoro.webclient.ParameterBody;
import com.talnoro.webserver.DefaultClientConnection;
import com.talnoro.webserver.POSTProcessor;
import com.talnoro.webserver.SimpleHttpServer;
import com.talnoro.webserver.URLUtils;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * An engine's events reach the process that monitors it over HTTP, and the statistics arrays it
 * posts read back as they were.
 */
class ApplicationEventsTest {

	@Test
	void startedEventReachesTheMonitorOfItsAddressOnly() throws Exception {
		// Capacity one: add throws if a second started event arrives while the first is still
		// queued.
		BlockingQueue<ApplicationStartedEvent> started = new ArrayBlockingQueue<ApplicationStartedEvent>(1);
		ApplicationFactoryEventProcessor monitor = new ApplicationFactoryEventProcessor() {
			@Override
			public void applicationStarted(ApplicationStartedEvent event) {
				started.add(event);
			}

			// The other events are ignored, since only a started event is fired.
			@Override
			public void applicationHeartbeat(ApplicationHeartbeatEvent event) {
			}

			@Override
			public void applicationSuspended(ApplicationSuspendedEvent event) {
			}

			@Override
			public void applicationMessage(ApplicationMessageEvent event) {
			}

			@Override
			public void applicationExited(ApplicationExitedEvent event) {
			}
		};
		// A one-element array lets the connection factory lambda read a processor that is set only
		// after the server has started and its port is known.
		final POSTProcessor[] processor = new POSTProcessor[1];
		// Port 0 asks for any free port, and start returns the port actually bound.
		SimpleHttpServer server = new SimpleHttpServer("127.0.0.1", 0,
				socket -> new DefaultClientConnection(socket, Collections.singletonList(processor[0])));
		int port = server.start();
		try {
			// The processor is bound to the /events/7 URL that the API posts to below.
			processor[0] = new HTTPEventPOSTProcessor(monitor, new URL("http://127.0.0.1:" + port + "/events/7"));
			new HTTPEventAPI("http://127.0.0.1:" + port + "/events/7")
					.fireApplicationStarted(new ApplicationStartedEvent(42, "http://engine:1234/"));
			// poll waits up to five seconds and returns null on timeout, in which case the next
			// line fails with a NullPointerException rather than hanging.
			ApplicationStartedEvent event = started.poll(5, TimeUnit.SECONDS);
			assertEquals(42, event.getProcessId());
			assertEquals("http://engine:1234/", event.getEventURL());

			// No processor is bound to /events/8, and the failed post surfaces from the API as
			// APIException.
			assertThrows(APIException.class, () -> new HTTPEventAPI("http://127.0.0.1:" + port + "/events/8")
					.fireApplicationStarted(new ApplicationStartedEvent(1, "x")));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}

	@Test
	void statisticsArraysSurviveTheForm() {
		// The names hold a space, a comma, a percent sign and an empty string, each of which the
		// array serialising and the form encoding must both keep.
		String[] names = { "buy item", "a,b", "50%", "" };
		ParameterBody body = new ParameterBody();
		body.addParameter("transNameArray", Utils.serialiseStringArray(names));
		// The body bytes are parsed back as a UTF-8 form, undoing the form encoding before the
		// array is deserialised.
		String raw = URLUtils.parseURLParameters(body.getBytes(), StandardCharsets.UTF_8.name()).get("transNameArray");
		assertArrayEquals(names, Utils.deserialiseStringArray(raw));
	}
}
