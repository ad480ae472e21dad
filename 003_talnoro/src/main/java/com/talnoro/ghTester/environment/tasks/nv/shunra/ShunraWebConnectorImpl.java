/*
 * Performs the HTTP exchanges with the emulation server against a fixed base URL and hands each
 * reply back as a Response snapshot. Each call builds a request with a JSON Accept header, opens a
 * new client, executes the request, copies the headers and body into a Response, closes the
 * client, and resets the request. No state is shared between calls except baseUrl, so calls do not
 * depend on order.
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnoro.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

class ShunraWebConnectorImpl implements ShunraWebConnector {
	private static final String CONNECTION_TIMEOUT_PARAM = "http.connection.timeout";
	private static final int TIMEOUT_MILLIES = 10000;
	private static final String JSON_MEDIA_TYPE = "application/json";
	private static final String VERSION_URL = "/shunra/api/configuration/version";
	private static final String START_EMULATION_URL = "/shunra/internalapi/emulation/ntx";
	private static final String STOP_EMULATION_URL = "/shunra/internalapi/emulation";
	private final String baseUrl;

	/**
	 * Holds the status code, reason phrase, headers grouped by name, and body text; the given
	 * header map is stored as passed, without a copy.
	 */
	public static class Response {
		private final String message;
		private final int code;
		private final String body;
		private final Map<String, List<String>> headers;

		public Response(int code, String message, Map<String, List<String>> headers, String body) {
			super();
			this.message = message;
			this.code = code;
			this.body = body;
			this.headers = headers;
		}

		public String getStatusText() {
			return message;
		}

		public int getStatusCode() {
			return code;
		}

		public String getBody() {
			return body;
		}

		public Map<String, List<String>> getHeaders() {
			return headers;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(code);
			sb.append(" - ");
			sb.append(message);
			if (body != null) {
				sb.append(" : ");
				sb.append(StringUtils.truncate(body, 1024, false, true));
			}
			return sb.toString();
		}
	}

	public ShunraWebConnectorImpl(String baseUrl) {
		super();
		this.baseUrl = baseUrl;
	}

	@Override
	public Response getVersionInfo() throws IOException, ParseException {
		HttpUriRequestBase getRequest=new HttpGet(baseUrl + VERSION_URL);
		try {
			getRequest.addHeader("Accept", JSON_MEDIA_TYPE);
			// Each call gets its own client from createSystem, which takes its configuration from
			// system properties; try-with-resources closes it after the response is read.
			try(CloseableHttpClient client = HttpClients.createSystem();) {
				// createResponse reads the whole body inside the try block, before the client and
				// its connection are closed.
				return createResponse(client.execute(getRequest));
			}
		} finally {
			// Runs even when execute throws, so the request is reset on every path.
			getRequest.reset();
		}
	}

	@Override
	public Response startEmulation(String profileData) throws IOException, ParseException {
		HttpPost postRequest= new HttpPost(baseUrl + START_EMULATION_URL);
		try {
			postRequest.addHeader("Accept", JSON_MEDIA_TYPE);
			postRequest.addHeader("Content-Type", JSON_MEDIA_TYPE);
			final ObjectMapper mapper = new ObjectMapper();
			final ObjectNode root = mapper.createObjectNode();
			// Produces {"ntx": "<profile text>"}; the profile travels as one JSON string value,
			// escaped by Jackson.
			root.put("ntx", profileData);
			final HttpEntity entity = new StringEntity(mapper.writeValueAsString(root), ContentType.APPLICATION_JSON);		
			postRequest.setEntity(entity);
			try(CloseableHttpClient client = HttpClients.createSystem();) {
				return createResponse(client.execute(postRequest));
			}
		} finally {
			postRequest.reset();
		}
	}

	@Override
	public Response stopEmulation(String emulationId) throws IOException, ParseException {
		HttpPut putRequest= new HttpPut(baseUrl + STOP_EMULATION_URL);
		try {
			putRequest.addHeader("Accept", JSON_MEDIA_TYPE);
			putRequest.addHeader("Content-Type", JSON_MEDIA_TYPE);
			final ObjectMapper mapper = new ObjectMapper();
			final ObjectNode root = mapper.createObjectNode();
			// Produces {"testTokens": ["<id>"]}, an array holding just this one id.
			final ArrayNode arrayNode = root.putArray("testTokens");
			arrayNode.add(emulationId);
			final HttpEntity entity = new StringEntity(mapper.writeValueAsString(root), ContentType.APPLICATION_JSON);		
			putRequest.setEntity(entity);

			try(CloseableHttpClient client = HttpClients.createSystem();) {
				return createResponse(client.execute(putRequest));
			}
		} finally {
			putRequest.reset();
		}
	}

	/**
	 * Repeated headers with the same name are collected into one list in arrival order, keyed by
	 * the name exactly as received.
	 */
	private Response createResponse(CloseableHttpResponse httpResponse) throws IOException, ParseException {
		final Map<String, List<String>> headers = new LinkedHashMap<>();
		for (Header header : httpResponse.getHeaders()) {
			final String key = header.getName();
			final String value = header.getValue();
			List<String> list = headers.get(key);
			if (list == null) {
				list = new ArrayList<String>();
				headers.put(key, list);
			}
			list.add(value);
		}
		return new Response(httpResponse.getCode(), httpResponse.getReasonPhrase(), headers, EntityUtils.toString(httpResponse.getEntity()));
	}

}
