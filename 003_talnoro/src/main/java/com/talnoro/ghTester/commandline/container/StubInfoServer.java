/*
 * Serves a JSON description of running stub jobs over HTTP, but only when container test runs are
 * enabled. The constructor builds a SimpleHttpServer whose connections answer every request with
 * getJSON's output, whatever the request holds, and start and stop switch that server on and off
 * under the object's lock. getJSON asks the subclass's getJobs for live jobs, keeps those of
 * resource type "stub_resource", and groups their routing activities by application item ID before
 * writing them out. A caller must call start after construction, and when unsupported no server is
 * built and start and stop do nothing.
 */
package com.talnoro.ghTester.commandline.container;

import com.talnoro.a3.a3core.Port;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.proxies.Activity;
import com.talnoro.licence.ContainerUtils;
import com.talnoro.webserver.ClientConnection;
import com.talnoro.webserver.ClientConnectionFactory;
import com.talnoro.webserver.Reply;
import com.talnoro.webserver.SimpleHttpServer;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public abstract class StubInfoServer {
	public static int DEFAULT_PORT = 7820;

	static final Logger LOGGER = Logger.getLogger(StubInfoServer.class.getName());
	
	private static final String INDENT = "    ";
	

	private SimpleHttpServer server;
	/**
	 * Read once per instance; when false the constructor returns early, so server stays null and
	 * start and stop must keep checking this flag before touching it.
	 */
	private boolean supported = ContainerUtils.isDockerRunTests();
	private boolean started;

	public StubInfoServer() {
		if (!supported) {
			return;
		}

		int port = DEFAULT_PORT;
		String portOverride = System.getenv("STUB_INFO_PORT");
		// A value that does not parse, such as "abc", is logged at FINEST and the port stays at
		// DEFAULT_PORT.
		if (portOverride != null) {
			try {
				port = Integer.parseInt(portOverride);
			} catch (NumberFormatException e) {
				LOGGER.log(Level.FINEST, "Error processing STUB_INFO_PORT value " + portOverride + " Default value of " + DEFAULT_PORT + " will be used.");
				// ignore and use default
			}
		}

		server = new SimpleHttpServer(port, new ClientConnectionFactory() {

			@Override
			public ClientConnection createConnection(Socket socket) {
				return new ClientConnection(socket) {

					@Override
					public void handleRequest(Request request) {
						try {
							String json = getJSON();
							// Encoding before writing lets Content-Length count bytes rather than
							// characters: "é" is one char but two UTF-8 bytes.
							final byte[] body = json.getBytes("UTF-8");

							OutputStream outputStream = getSocket().getOutputStream();

							Reply reply = new Reply() {

								@Override
								protected void sendBody(OutputStream os) throws IOException {
									os.write(body);
								}
							};

							reply.addHeader("Content-Type", "application/json");
							reply.addHeader("Content-Length", Integer
									.toString(body.length));

							reply.send(outputStream);
						} catch (Exception e) {
							LOGGER.log(Level.FINEST, "Error sending stub info reply: " + e);
						}
					}
				};
			}
		});
	}


	/**
	 * Start this server. Start only goes ahead if server is supported
	 * (see {@link ContainerUtils#isDockerRunTests()} ) and not currently started
	 * @throws IOException
	 */
	public synchronized void start() throws IOException {
		// The started flag makes a repeated start a no-op and lets stop run only after a
		// successful start.
		if (supported && !started) {
			LOGGER.log(Level.FINEST, "Starting stub info server");
			server.start();
			started = true;
		}
	}

	/**
	 * Stop this server. Stop only goes ahead if server is supported
	 * (see {@link ContainerUtils#isDockerRunTests()} ) and is currently started
	 */
	public synchronized void stop() {
		if (supported && started) {
			LOGGER.log(Level.FINEST, "Stopping stub info server");
			server.stop();
			started = false;
		}

	}

	/**
	 * Builds the JSON by hand as {"stubs": [ {id, name, activities, started} ... ]}; a job with no
	 * qualifying activity is still listed, with "activities": [].
	 */
	String getJSON() {

		StringBuilder sb = new StringBuilder();
		sb.append("{\n");

		indentIt(sb, 1, "\"stubs\": [\n");

		// go gather data
		Multimap<String, Activity> activities = LinkedHashMultimap.create();
		Map<String, String> name = new LinkedHashMap<>();

		collectActivities(name, activities);

		boolean comma = false;
		for (Map.Entry<String, String> job : name.entrySet()) {
			if (comma) {
				sb.append(",\n");
			}

			indentIt(sb, 2, "{\n");
			indentIt(sb, 3, getJSONNVP("id", job.getKey()));
			sb.append(",\n");
			indentIt(sb, 3, getJSONNVP("name", job.getValue()));
			sb.append(",\n");

			indentIt(sb, 3, "\"activities\": [");

			boolean firstActivity = true;
			for (Activity activity : activities.get(job.getKey())) {
				
				Port exposedPort = activity.getPort();

				// An activity is written only if it has a fixed port, a rule, or both; one with
				// neither is skipped without affecting the comma logic.
				if ((exposedPort == null || !exposedPort.isFixed()) && activity.getRule() == null) {
					continue;
				}

				// The first written activity opens on a new line after "[", and each later one is
				// preceded by a comma.
				if (!firstActivity) {
					sb.append(",\n");
				} else {
					sb.append("\n");
				}

				indentIt(sb, 4, "{\n");

				boolean seperator = false;
				if (exposedPort != null && exposedPort.isFixed()) {
					// The port number is written as a JSON string, for example "exposedPort":
					// "8080", not as a number.
					indentIt(sb, 5, getJSONNVP("exposedPort", "" + exposedPort.toFixedPort().getNumber()));
					seperator = true;
				}

				if (activity.getRule() != null) {
					if (seperator) {
						sb.append(",\n");
					}
					indentIt(sb, 5, getJSONNVP("rule", activity.getRule()));
				}

				sb.append("\n");
				indentIt(sb, 4, "}");

				firstActivity = false;
			}

			// When nothing was written the array closes on the same line, giving "[]".
			if (firstActivity) {
				sb.append("]");
			} else {
				sb.append("\n");
				indentIt(sb, 3, "]");
			}
			sb.append(",\n");

			indentIt(sb, 3, getJSONNVP("started", "true"));
			indentIt(sb, 2, "\n");
			indentIt(sb, 2, "}");
			comma = true;
		}

		sb.append("\n");
		indentIt(sb, 1, "]");
		sb.append("\n}\n");
		return sb.toString();
	}

	/**
	 * Collects information on currently executing jobs 
	 * @param name
	 * 			a map to be populated with information on the jobs (id -&gt; name)
	 * @param activities
	 * 			a mulit-map to be populated with information on the activities in the jobs (id -&gt; activities)
	 */
	private void collectActivities(Map<String, String> name, Multimap<String, Activity> activities) {
		// Jobs sharing an item ID keep the first insertion order, take the last job's name, and
		// pool their activities under one key.
		getJobs()
			.filter(j-> j.isResourceType("stub_resource"))
			.forEach(j -> {
				IApplicationItem item = j.getData().getApplicationItem();
				name.put(item.getID(), item.getName());
				activities.putAll(item.getID(), getActivities(j));
			});
	}

	private static Iterable<Activity> getActivities(ILaunch job){
		Object activities = job.getData().getTestTask().getContext().getVariableValue("ROUTING_ACTIVITY_LIST_PROPERTY");
		
		// Any other value, including null, yields an empty list, so the job appears with no
		// activities.
		return (activities instanceof Iterable) ? ((Iterable<Activity>) activities) : Collections.emptyList();
	}

	/**
	 * Find all live jobs
	 * @return
	 * 			a stream of jobs
	 */
	protected abstract Stream<ILaunch> getJobs();


	private static void indentIt(StringBuilder sb, int n, String s) {
		for (int i = 0; i < n; i++) {
			sb.append(INDENT);
		}
		sb.append(s);
	}

	private static String getJSONNVP(String key, String value) {
		StringBuilder sb = new StringBuilder();
		sb
		.append("\"")
		.append(encodeProperty(key))
		.append("\": \"")
		.append(encodeProperty(value))
		.append("\"");

		return sb.toString();
	}
	
	private static String encodeProperty(String s) {
		// Only quotes and backslashes are escaped; a null value is returned unchanged, and
		// appending it in getJSONNVP writes the text null inside quotes.
		if (s == null || (s.indexOf('"') < 0 && s.indexOf('\\') < 0)) {
			return s;
		}
		
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again: a\b"c becomes a\\b\"c.
		String encodedValue = s.replaceAll("\\\\", "\\\\\\\\");
		
		encodedValue = encodedValue.replaceAll("\\\"", "\\\\\"");
		
		return encodedValue;
	}

}
