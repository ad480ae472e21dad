package com.ibm.rational.rit.rtcpclient.system;

import com.google.protobuf.MessageLite;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.rational.rit.rtcpclient.emf.EMFUtils;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;
import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.ibm.rational.rit.rtcpclient.http.StreamedBody;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;
import org.eclipse.emf.ecore.EObject;

/**
 * The server's domains, environments and projects. Models travel as EMF XML; an answer that holds
 * another model than the one asked for is returned as null.
 * <ul>
 * <li>{@code rest/domains/}: the domains (GET), a new domain (POST)</li>
 * <li>{@code rest/domains/<domain>/environments/}, {@code rest/domains/<domain>/projects/<uuid>/}</li>
 * <li>{@code rest/domains/<domain>/projects/}: a published project zip (POST)</li>
 * <li>{@code rest/scheduler/}: a project zip to run on a schedule (POST)</li>
 * <li>{@code rest/databases/}: a project's database descriptors (POST)</li>
 * <li>{@code rest/log/}: log events (protobuf, POST) and the Atom feed of an activity's log (GET)</li>
 * </ul>
 */
public class RTCPSystemClient {

	private static final Logger LOG = LoggerFactory.getLogger(RTCPSystemClient.class);

	private final RTCPHttpClient http;

	public RTCPSystemClient(RTCPHttpClient http) {
		this.http = http;
	}

	private static String seg(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static Map<String, String> xml() {
		return Collections.singletonMap("Accept", "application/xml");
	}

	/** @return the domain list, or null */
	public <T extends EObject> T getDomains(String token)
			throws IOException, ParseException, VieHttpException, ReadException, URISyntaxException {
		return EMFUtils.read(http.get(new URI(null, null, "rest/domains/", null).toString(), xml(), token), 200, "DomainList");
	}

	/** @return the server's create-domain result, or null */
	public <T extends EObject> T createDomain(EObject command, String token)
			throws IOException, ParseException, VieHttpException, ReadException, URISyntaxException {
		final String answer = http.post(new URI(null, null, "rest/domains/", null).toString(), EMFUtils.getXML(command),
				ContentType.APPLICATION_XML, xml(), token, RTCPHttpClient.DEFAULT_STRATEGY);
		return EMFUtils.read(answer, 200, "CreateDomainResult");
	}

	/** @return the domain's environment container, or null */
	public <T extends EObject> T getEnvironments(String domain, String token)
			throws IOException, ParseException, VieHttpException, ReadException, URISyntaxException {
		return EMFUtils.read(http.get(new URI("rest/domains/" + seg(domain) + "/environments/").toString(), xml(), token), 200,
				"EnvironmentContainer");
	}

	/** @return the metadata container of the domain's project, or null */
	public <T extends EObject> T getProjectMetadata(String domain, String projectUuid, String token)
			throws IOException, ReadException, URISyntaxException, VieHttpException {
		try {
			return EMFUtils.read(http.get(new URI("rest/domains/" + seg(domain) + "/projects/" + seg(projectUuid) + "/").toString(),
					xml(), token), 200, "ProjectMetadataContainer");
		} catch (ParseException e) {
			throw new IOException(e);
		}
	}

	public void publishToDomain(String domain, StreamedBody project) throws IOException, URISyntaxException, ParseException, VieHttpException {
		http.post(new URI("rest/domains/" + seg(domain) + "/projects/").toString(), project, null, null);
	}

	/**
	 * @param schedule when to run, in the server's schedule syntax
	 * @param agent the agents to run on ("@Anywhere" or tags)
	 */
	public void schedule(String schedule, String name, String agent, StreamedBody project)
			throws IOException, URISyntaxException, ParseException, VieHttpException {
		http.post(new URI("rest/scheduler/?schedule=" + seg(schedule) + "&name=" + seg(name) + "&agent=" + seg(agent)).toString(),
				project, null, null);
	}

	/** @param overwrite whether descriptors the server holds for the project are replaced (else 409) */
	public void sendDatabaseDescriptors(EObject projectDetails, boolean overwrite)
			throws IOException, VieHttpException, URISyntaxException, ReadException, ParseException {
		sendDatabaseDescriptors(projectDetails, overwrite, RTCPHttpClient.DEFAULT_STRATEGY);
	}

	public void sendDatabaseDescriptors(EObject projectDetails, boolean overwrite, RTCPHttpClient.ResponseStrategy strategy)
			throws IOException, VieHttpException, URISyntaxException, ReadException, ParseException {
		final String answer = http.post(new URI("rest/databases/?overwrite=" + overwrite).toString(), EMFUtils.getXML(projectDetails),
				ContentType.APPLICATION_XML, xml(), null, strategy);
		EMFUtils.read(answer, 200, null);
	}

	/**
	 * @return the Atom feed of the activities' log events since the time, to be released through
	 *         {@link RTCPHttpClient#release(InputStream)}
	 */
	public InputStream getLogFeed(long since, Set<String> activityIds) throws IOException, VieHttpException {
		final StringBuilder url = new StringBuilder("rest/log/feed?since=").append(since);
		for (String id : activityIds) {
			url.append("&activity=").append(seg(id));
		}
		return http.getStream(url.toString(), Collections.singletonMap("Accept", "application/atom+xml"), null);
	}

	/** Sends a log event; a failure is logged here, not thrown. */
	public void logToServer(MessageLite event) {
		try {
			http.postBytes("rest/log/", event.toByteArray(), ContentType.create("application/x-protobuf"), null, null);
		} catch (IOException | VieHttpException e) {
			LOG.log(Level.WARNING, e, "Could not send a log event to %s", http.getBaseURI());
		}
	}
}
