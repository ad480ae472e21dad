/*
 * Sends each agent request through the shared RTCPHttpClient, with an XML Accept header and the
 * caller's session token, and reads answers with EMFUtils.read at status 200 and no class filter.
 * The command poller owns one scheduled daemon thread per started instance. It polls that
 * instance's instruction address and passes each non-null instruction to the callback. Start and
 * stop are synchronized and may be called repeatedly.
 */
package com.ibm.rational.rit.rtcpclient.agents;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.rational.rit.rtcpclient.emf.EMFUtils;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;
import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;
import org.eclipse.emf.ecore.EObject;

/**
 * The server's agent service: the status of the agents ({@code GET rest/agent/status/}), the
 * status of an engine instance ({@code POST rest/agent/<agent>/status}), its instructions
 * ({@code GET rest/agent/<agent>/instance/<uuid>/instructions}, 204 where there are none) and the
 * agent log.
 */
public class AgentsClient {

	private static final Logger LOG = LoggerFactory.getLogger(AgentsClient.class);

	private final RTCPHttpClient http;

	public AgentsClient(RTCPHttpClient http) {
		this.http = http;
	}

	/** @return the status of the server's agents (an agent status container) */
	public EObject getAgentsList(String token) throws IOException, VieHttpException, URISyntaxException, ReadException, ParseException {
		return EMFUtils.read(http.get("rest/agent/status/", xml(), token), 200, null);
	}

	public void sendEngineStatus(String agentId, EObject status, String token)
			throws IOException, VieHttpException, ReadException, URISyntaxException {
		// The multi-argument URI constructor percent-encodes characters not legal in a path, so an
		// agent ID with a space gives %20; a slash in the ID stays a path separator.
		final String path = new URI(null, null, "rest/agent/" + agentId + "/status", null).toString();
		try {
			EMFUtils.read(http.post(path, EMFUtils.getXML(status), ContentType.APPLICATION_XML, xml(), token,
					RTCPHttpClient.DEFAULT_STRATEGY), 200, null);
		} catch (ParseException e) {
			// A body that cannot be parsed surfaces as an IOException; the parsed answer itself is
			// discarded.
			throw new IOException(e);
		}
	}

	public AgentLogger getAgentLogger(String token) {
		return new AgentLogger(http, token);
	}

	public AgentCommandPoller newAgentCommandPoller(final String agentId, final String instanceUUID, final long period,
			final TimeUnit unit, final String token, final AgentCommandPoller.Callback callback) {
		return new AgentCommandPoller() {
			private ScheduledExecutorService executor;

			@Override
			public synchronized void start() {
				// A second start while running is ignored; stop sets the field back to null, so a
				// later start makes a new executor.
				if (executor != null) {
					return;
				}
				executor = Executors.newSingleThreadScheduledExecutor(r -> {
					final Thread t = new Thread(r, "Agent command poller " + instanceUUID);
					t.setDaemon(true);
					return t;
				});
				// No initial delay, and each poll starts a full period after the previous one
				// ends: with 5 seconds and a 2-second request, polls begin at 0, 7 and 14 seconds.
				executor.scheduleWithFixedDelay(this::poll, 0, period, unit);
			}

			private void poll() {
				try {
					final String path = new URI(null, null, "rest/agent/" + agentId + "/instance/" + instanceUUID + "/instructions", null).toString();
					// A 204 answer has no body, which read turns into null, so the callback is not
					// called.
					final EObject instruction = EMFUtils.read(http.get(path, xml(), token), 200, null);
					if (instruction != null) {
						callback.onReceived(instruction);
					}
				} catch (Exception e) {
					// Every failure is caught and logged here, because an exception escaping a
					// scheduleWithFixedDelay task would cancel all later polls.
					LOG.log(Level.WARNING, e, "Could not get the instructions of instance %s", instanceUUID);
				}
			}

			@Override
			public synchronized void stop() {
				if (executor != null) {
					// shutdownNow also interrupts a poll that is in progress.
					executor.shutdownNow();
					executor = null;
				}
			}
		};
	}

	static java.util.Map<String, String> xml() {
		return java.util.Collections.singletonMap("Accept", "application/xml");
	}
}
