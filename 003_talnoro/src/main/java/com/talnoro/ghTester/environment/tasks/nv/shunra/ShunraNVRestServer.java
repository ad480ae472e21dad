/*
 * Turns the emulation server's HTTP replies into plain Java results: the version properties as a
 * map, an emulation id on start, and an analysis location on stop. Each public method sends one
 * request through the connector and checks for the single status code that means success. Any
 * other status makes it throw GHException with a message built from the reply body. Connector IO
 * and parse failures are rewrapped as GHException carrying the original message, and the optional
 * resolver replaces reading the profile file from disk.
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.ghTester.environment.tasks.nv.shunra.ShunraWebConnectorImpl.Response;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Function;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.hc.core5.http.ParseException;

class ShunraNVRestServer implements ShunraNV {
	private static final String ANALYSIS_LOCATION = "analysisResourcesLocation";
	/**
	 * These two status texts only fill warning messages; they are never compared with a real
	 * response.
	 */
	private static final String HTTP_CREATED_STATUS = "201: Created";
	private static final String HTTP_OK_STATUS = "200: OK";
	private static final String VERSION_PROPERTIES_FIELD = "versionProperties";
	private static final String TEST_TOKEN_FIELD = "testToken";
	private static final String LOCATION_HEADER = "Location";
	private static final String ERROR_MESSAGE_FIELD = "ErrorMessage";

	private final ShunraWebConnector connector;
	/**
	 * When non-null, maps a profile path to the profile text sent on start; when null, the path is
	 * read as a file.
	 */
	private final Function<String, String> resolver;

	public ShunraNVRestServer(String baseUrl) {
		this(new ShunraWebConnectorImpl(baseUrl), null);
	}

	public ShunraNVRestServer(ShunraWebConnector connector,
			Function<String, String> resolver) {
		super();
		// The connector is required, but the resolver may be null.
		if (connector == null) {
			throw new IllegalArgumentException("@connector must be non null.");
		}
		this.connector = connector;
		this.resolver = resolver;
	}

	@Override
	public Map<String, String> getVersionInfo() throws GHException {
		try {
			Response response = connector.getVersionInfo();
			if (response.getStatusCode() == 200) {
				try {
					// A 200 reply with a blank or missing body is an error, not an empty map.
					if (StringUtils.isBlankOrNull(response
							.getBody())) {
						throw new GHException(GHMessages.ShunraNVRestServer_getVersionInfoError1);
					}
					final JsonNode root = parseJson(response);
					// If versionProperties is absent, get returns null and jsonToMap yields an
					// empty map.
					return jsonToMap(root.get(VERSION_PROPERTIES_FIELD));
				} catch (IOException ioe) {
					throw new GHException(GHMessages.ShunraNVRestServer_getVersionInfoError2,
							ioe);
				}
			}
			// Reached for every status other than 200, e.g. a 503 is reported with its code and
			// status text.
			throw new GHException(MessageFormat
					.format(GHMessages.ShunraNVRestServer_getVersionInfoError3,
							response.getStatusCode(), response
									.getStatusText()));
		} catch (IOException | ParseException e) {
			// Only failures from the connector call land here; JSON errors in the body are caught
			// by the inner handler first.
			throw new GHException(e.getMessage(), e);
		}
	}

	@Override
	public String startEmulation(String ntxxPath) throws GHException {
		try {
			Response response = connector
					.startEmulation(getProfileContent(ntxxPath));
			// Only 201 counts as success here, so a 200 reply goes down the error path.
			if (response.getStatusCode() == 201) {
				return getEmulationId(response);
			}
			throw new GHException(getErrorMessage(response));

		} catch (IOException | ParseException e) {
			throw new GHException(e.getMessage(), e);
		}
	}

	@Override
	public String stopEmulation(String emulationId) throws GHException {
		try {
			Response response = connector.stopEmulation(emulationId);
			if (response.getStatusCode() == 200) {
				JsonNode root;
				try {
					// Unlike start, an unparseable body on stop is only logged and the method
					// returns null instead of throwing.
					root = parseJson(response);
				} catch (IOException e) {
					Logger.getLogger(ShunraNVRestServer.class.getName())
					.warning(
							MessageFormat
									.format(GHMessages.ShunraNVRestServer_stopEmulationError1,
											HTTP_OK_STATUS));
					return null;
				}
				// Expects {"analysisResourcesLocation": {"<id>": "<location>"}}; if either level
				// is missing, a warning is logged and null is returned.
				JsonNode jsonNode = root.get(ANALYSIS_LOCATION);
				if (jsonNode != null ) {
					jsonNode = jsonNode.get(emulationId);
					if (jsonNode != null ) {
						return jsonNode.asText();
					}
				}
				Logger.getLogger(ShunraNVRestServer.class.getName())
				.warning(
						MessageFormat
								.format(GHMessages.ShunraNVRestServer_stopEmulationError2,
										HTTP_OK_STATUS));
				return null;
			}
			throw new GHException(getErrorMessage(response));
		} catch (IOException | ParseException e) {
			throw new GHException(e.getMessage(), e);
		}
	}

	/**
	 * Copies one level of a JSON object into a LinkedHashMap, so field order is kept; each value
	 * is stored as its asText form, and a null node gives an empty map.
	 */
	private Map<String, String> jsonToMap(JsonNode json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (json != null) {
			for (Iterator<String> iterator = json.fieldNames(); iterator
					.hasNext();) {
				String key = iterator.next();
				map.put(key, json.get(key).asText());
			}
		}
		return map;
	}

	/**
	 * Tries the Location header first, then the testToken body field, logging a warning after each
	 * miss; a blank result counts as a miss, and if both miss it throws.
	 */
	private String getEmulationId(Response response) throws GHException {
		String emulationId = getEmulationIdFromHeader(response);
		if (!StringUtils.isBlankOrNull(emulationId)) {
			return emulationId;
		}
		Logger.getLogger(ShunraNVRestServer.class.getName())
				.warning(
						MessageFormat
								.format(GHMessages.ShunraNVRestServer_startEmulationError1,
										HTTP_CREATED_STATUS, LOCATION_HEADER));
		emulationId = getEmulationIdFromBody(response);
		if (!StringUtils.isBlankOrNull(emulationId)) {
			return emulationId;
		}
		Logger.getLogger(ShunraNVRestServer.class.getName())
				.warning(
						MessageFormat
								.format(GHMessages.ShunraNVRestServer_startEmulationError2,
										HTTP_CREATED_STATUS));
		throw new GHException(GHMessages.ShunraNVRestServer_startEmulationError3);
	}

	private String getEmulationIdFromHeader(Response response) {
		// The lookup is an exact string key into the map built by the connector, so only a header
		// stored under the name Location matches.
		List<String> list = response.getHeaders().get(LOCATION_HEADER);
		if (list != null && !list.isEmpty()) {
			String value = list.get(0);
			if (StringUtils.isBlankOrNull(value)) {
				return null;
			}
			// Keeps the text after the last slash, e.g. ".../emulation/abc123" gives "abc123"; a
			// value ending in a slash gives an empty string, which the caller treats as a miss,
			// and a value with no slash gives null.
			final int lastSlashIndex = value.lastIndexOf('/');
			if (lastSlashIndex != -1) {
				return value.substring(lastSlashIndex + 1);
			}
			return null;
		}
		return null;
	}

	private String getEmulationIdFromBody(Response response) throws GHException {
		JsonNode root;
		try {
			// Here an unparseable body throws, carrying the parser's message.
			root = parseJson(response);
		} catch (IOException e) {
			throw new GHException(MessageFormat
					.format(GHMessages.ShunraNVRestServer_startEmulationError4,
							e.getMessage()), e);
		}
		JsonNode jsonNode = root.get(TEST_TOKEN_FIELD);
		if (jsonNode != null) {
			return jsonNode.asText();
		}
		return null;
	}

	private JsonNode parseJson(Response response) throws IOException,
			JsonProcessingException {
		// A new mapper is made per call, so no parser state is shared between requests.
		final ObjectMapper mapper = new ObjectMapper();
		return mapper.readTree(response.getBody());
	}

	private String getErrorMessage(Response response) {
		// With no body, the message holds only the code and status text.
		if (StringUtils.isBlankOrNull(response.getBody())) {
			return MessageFormat.format(
					GHMessages.ShunraNVRestServer_shunraServerError1, response
							.getStatusCode(), response.getStatusText());
		}
		String errorMessage = null;
		try {
			JsonNode json = parseJson(response);
			JsonNode jsonNode = json.get(ERROR_MESSAGE_FIELD);
			// A JSON ErrorMessage field is preferred only when it is present and not blank.
			if (jsonNode != null && !StringUtils.isBlankOrNull(jsonNode.asText())) {
				errorMessage = jsonNode
						.asText();
			}
		} catch (IOException e) {
			// not JSON; the raw body is used below
		}
		if (errorMessage == null) {
			// Otherwise the raw body is used, cut by StringUtils.truncate with a limit of 1024.
			errorMessage = StringUtils.truncate(response.getBody(), 1024, false, true);
		}
		return MessageFormat.format(
				GHMessages.ShunraNVRestServer_shunraServerError2, response
						.getStatusCode(), response.getStatusText(),
				errorMessage.trim());
	}

	/**
	 * The resolver's result is sent as is; without a resolver, the whole file at the path is read
	 * as text.
	 */
	private String getProfileContent(String profilePath) throws IOException {
		if (resolver != null) {
			return resolver.apply(profilePath);
		}
		return FileUtilities.readAllText(new File(profilePath));
	}

}
