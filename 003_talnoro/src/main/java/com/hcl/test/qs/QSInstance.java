/*
 * Talks to a results server over HTTP with JSON. Every request goes through send, which resolves
 * its path against the base built in the constructor, adds a bearer token from accessToken and
 * wraps the reply in an Answer. accessToken trades the offline token from the address's user info
 * for an access token and keeps it for all later requests; without an offline token, requests
 * carry no Authorization header. The inner Registry maps each registry call onto a path under
 * rest/projects/, checking the progress monitor for cancellation before it sends. Subclasses may
 * pass their own base path and call send directly.
 */
package com.hcl.test.qs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IPublishedResult;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.IResultUpdateDetails;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * A results server, at a base address. An address with the user info {@code token:<offline
 * token>} is signed in to: the offline token is exchanged ({@code POST rest/tokens/}) for the
 * access token sent with each request. Its registry lives under {@code rest/projects/}.
 */
public class QSInstance {

	/** An answer of the server. */
	protected static final class Answer {
		/**
		 * Always below 400, since send throws on error statuses before an Answer is built.
		 */
		public final int status;
		/**
		 * Null on 204 or on an empty reply body.
		 */
		public final JsonNode body;
		public final String location;

		Answer(int status, JsonNode body, String location) {
			this.status = status;
			this.body = body;
			this.location = location;
		}
	}

	protected static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Always ends with "/", so relative paths resolve beneath it instead of replacing its last
	 * segment: a base path "/qs" becomes ".../qs/", and "rest/projects/" then resolves to
	 * ".../qs/rest/projects/".
	 */
	private final String base;
	private final String offlineToken;
	/**
	 * Null until the first successful exchange, then reused for every request.
	 */
	private String accessToken;

	public QSInstance(URL url) {
		// The address's whole path becomes the base.
		this(url, url.getPath());
	}

	/** @param basePath the path of the server's base (the rest of the address names a resource) */
	protected QSInstance(URL url, String basePath) {
		final String user = url.getUserInfo();
		// User info "token:abc" gives the offline token "abc"; any other user info is ignored.
		this.offlineToken = user != null && user.startsWith("token:") ? user.substring("token:".length()) : null;
		final String port = url.getPort() == -1 ? "" : ":" + url.getPort();
		// The user info is left out of the base, so it is not part of any request address.
		this.base = url.getProtocol() + "://" + url.getHost() + port + (basePath.endsWith("/") ? basePath : basePath + "/");
	}

	public IResultsRegistry getResultsRegistry() {
		return new Registry();
	}

	/** Sends a request (path relative to the base, or absolute) with a JSON body (or none). */
	protected Answer send(String method, String path, JsonNode body) throws IOException {
		// A path starting with "/" replaces the base's path, which is how a subclass can address a
		// resource outside the base.
		final HttpURLConnection c = (HttpURLConnection) URI.create(base).resolve(path).toURL().openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Accept", "application/json");
		final String token = accessToken();
		if (token != null) {
			c.setRequestProperty("Authorization", "Bearer " + token);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				MAPPER.writeValue(out, body);
			}
		}
		final int status = c.getResponseCode();
		if (status >= 400) {
			throw new IOException(method + " " + c.getURL() + " answered " + status + " " + c.getResponseMessage());
		}
		JsonNode answer = null;
		// A 204 reply is not read; other replies with an empty body also give a null body.
		if (status != HttpURLConnection.HTTP_NO_CONTENT) {
			try (InputStream in = c.getInputStream()) {
				final byte[] bytes = in.readAllBytes();
				answer = bytes.length == 0 ? null : MAPPER.readTree(bytes);
			}
		}
		return new Answer(status, answer, c.getHeaderField("Location"));
	}

	private synchronized String accessToken() throws IOException {
		// A reply without "access_token" leaves the field null, so the exchange is tried again on
		// the next request and that request goes without a token. The method is synchronized so
		// concurrent first requests exchange only once.
		if (accessToken == null && offlineToken != null) {
			final HttpURLConnection c = (HttpURLConnection) URI.create(base).resolve("rest/tokens/").toURL().openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				MAPPER.writeValue(out, MAPPER.createObjectNode().put("refresh_token", offlineToken));
			}
			if (c.getResponseCode() >= 400) {
				throw new IOException("The server refused the offline token: " + c.getResponseCode());
			}
			try (InputStream in = c.getInputStream()) {
				accessToken = MAPPER.readTree(in).path("access_token").asText(null);
			}
		}
		return accessToken;
	}

	/**
	 * A null monitor means no check; cancellation is seen only before a request, not while it
	 * runs.
	 */
	private static void check(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * URLEncoder encodes a space as "+"; replacing it gives a valid path segment, e.g. "My
	 * Project" becomes "My%20Project". A literal "+" is already encoded as "%2B" and stays intact.
	 */
	private static String seg(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private final class Registry implements IResultsRegistry {

		@Override
		public List<IPublishedProject> getPublishedProjects(IProgressMonitor monitor) throws IOException {
			check(monitor);
			final List<IPublishedProject> projects = new ArrayList<>();
			// An empty reply gives an empty list; a missing id or name becomes "".
			final JsonNode list = send("GET", "rest/projects/", null).body;
			if (list != null) {
				for (JsonNode p : list) {
					final String id = p.path("id").asText();
					final String name = p.path("name").asText();
					projects.add(new IPublishedProject() {
						@Override
						public String getId() {
							return id;
						}

						@Override
						public String getName() {
							return name;
						}
					});
				}
			}
			return projects;
		}

		@Override
		public String postProject(String name, IProgressMonitor monitor) throws IOException {
			check(monitor);
			final Answer a = send("POST", "rest/projects/", MAPPER.createObjectNode().put("name", name));
			// The Location header may be relative, so it is resolved against the base; null when
			// the server sends none.
			return a.location != null ? URI.create(base).resolve(a.location).toString() : null;
		}

		@Override
		public IPublishedResult getResult(String projectId, String testId, Date startDate, IProgressMonitor monitor)
				throws IOException {
			check(monitor);
			// startDate must be non-null and is sent as milliseconds since the epoch.
			final JsonNode list = send("GET", "rest/projects/" + seg(projectId) + "/results/?testId=" + seg(testId)
					+ "&startDate=" + startDate.getTime(), null).body;
			if (list == null || list.size() == 0) {
				return null;
			}
			// Only the first match is used when the server lists several.
			final String id = list.get(0).path("id").asText();
			return () -> id;
		}

		@Override
		public void deleteResult(String projectId, String resultId, IProgressMonitor monitor) throws IOException {
			check(monitor);
			send("DELETE", "rest/projects/" + seg(projectId) + "/results/" + seg(resultId), null);
		}

		@Override
		public void publishResult(String projectId, IResultDetails result, IReportDetails report, boolean overwrite,
				IProgressMonitor monitor) throws IOException {
			check(monitor);
			final ObjectNode body = MAPPER.createObjectNode();
			// duration and overwrite are always sent; startDate, verdict and status only when set.
			// Asset type and contributor must be non-null.
			body.put("name", result.getName()).put("testName", result.getTestName()).put("testId", result.getTestId())
					.put("testType", result.getTestType()).put("duration", result.getDuration())
					.put("overwrite", overwrite);
			if (result.getStartDate() != null) {
				body.put("startDate", result.getStartDate().getTime());
			}
			if (result.getVerdict() != null) {
				body.put("verdict", result.getVerdict().name());
			}
			if (result.getStatus() != null) {
				body.put("status", result.getStatus().name());
			}
			body.put("assetType", result.getTestAssetType().name()).put("assetContributor", result.getTestAssetContributor().name());
			// tags is always present, as an empty array when the result has none.
			final ArrayNode tags = body.putArray("tags");
			if (result.getTags() != null) {
				result.getTags().forEach(tags::add);
			}
			body.set("report", report(report));
			send("POST", "rest/projects/" + seg(projectId) + "/results/", body);
		}

		@Override
		public void publishReport(String projectId, String resultId, IReportDetails report, boolean overwrite,
				IProgressMonitor monitor) throws IOException {
			check(monitor);
			// Here overwrite travels as a query parameter, whereas publishResult puts it in the
			// body.
			send("POST", "rest/projects/" + seg(projectId) + "/results/" + seg(resultId) + "/reports/?overwrite=" + overwrite,
					report(report));
		}

		@Override
		public void updateResult(String projectId, String resultId, IResultUpdateDetails update, IProgressMonitor monitor)
				throws IOException {
			check(monitor);
			final ObjectNode body = MAPPER.createObjectNode();
			if (update.getVerdict() != null) {
				body.put("verdict", update.getVerdict().name());
			}
			// With no verdict an empty JSON object is sent.
			send("PUT", "rest/projects/" + seg(projectId) + "/results/" + seg(resultId), body);
		}

		private ObjectNode report(IReportDetails report) {
			return MAPPER.createObjectNode().put("name", report.getReportName()).put("contentType", report.getContentType())
					.put("href", report.getReportHRef());
		}
	}
}
