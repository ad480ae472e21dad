package com.ibm.rational.rit.rtcpclient.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;

/**
 * The server's sign-in service. A session is started with the user's name and password
 * ({@code POST rest/auth/session}, HTTP basic credentials) and answered with its token; the
 * token is refreshed ({@code PUT}), checked ({@code GET}) and ended ({@code DELETE}) at the same
 * address. {@code GET rest/auth/config} tells whether domains are secured.
 */
public class AuthServiceClient {

	static final String SESSION = "rest/auth/session";
	static final String CONFIG = "rest/auth/config";

	private final RTCPHttpClient http;

	public AuthServiceClient(RTCPHttpClient http) {
		this.http = http;
	}

	/** @return whether the server answers its discovery service */
	public boolean isServerAvailable() {
		try {
			http.get("discovery/discover", null, null);
			return true;
		} catch (IOException | VieHttpException | ParseException e) {
			return false;
		}
	}

	/** @return whether the server asks users to sign in to its domains; false where it cannot say */
	public boolean isDomainLevelSecurityEnabled() {
		try {
			final JsonNode config = new ObjectMapper().readTree(http.get(CONFIG, json(), null));
			return config.path("domainLevelSecurity").asBoolean(false);
		} catch (IOException | VieHttpException | ParseException e) {
			return false;
		}
	}

	/** @return the token of a new session of the user */
	public String startSession(String username, String password) throws UnauthorizedClientException, FailedConnectionException {
		return session(username, password, null, false);
	}

	/** @return the token that replaces the given one */
	public String refreshSession(String username, String password, String token)
			throws UnauthorizedClientException, FailedConnectionException {
		return session(username, password, token, true);
	}

	/** @return whether the token is a live session of the user */
	public boolean validateToken(String username, String password, String token) throws FailedConnectionException {
		try {
			http.get(SESSION, basic(username, password), token);
			return true;
		} catch (VieHttpException e) {
			if (e.getStatus() == 401 || e.getStatus() == 403) {
				return false;
			}
			throw new FailedConnectionException(http.getBaseURI().toString(), e);
		} catch (IOException | ParseException e) {
			throw new FailedConnectionException(http.getBaseURI().toString(), e);
		}
	}

	public void endSession(String username, String password, String token) throws IOException, VieHttpException, ParseException {
		http.delete(SESSION, basic(username, password), token);
	}

	private String session(String username, String password, String token, boolean refresh)
			throws UnauthorizedClientException, FailedConnectionException {
		try {
			final String answer = refresh
					? http.put(SESSION, "", ContentType.TEXT_PLAIN, basic(username, password), token)
					: http.post(SESSION, "", ContentType.TEXT_PLAIN, basic(username, password), null, RTCPHttpClient.DEFAULT_STRATEGY);
			if (answer == null || answer.trim().isEmpty()) {
				throw new UnauthorizedClientException("The server gave no session token to " + username);
			}
			return answer.trim();
		} catch (VieHttpException e) {
			throw new UnauthorizedClientException(e.getMessage());
		} catch (IOException | ParseException e) {
			throw new FailedConnectionException(http.getBaseURI().toString(), e);
		}
	}

	private static Map<String, String> basic(String username, String password) {
		final String credentials = username + ":" + (password == null ? "" : password);
		return Collections.singletonMap("Authorization",
				"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
	}

	private static Map<String, String> json() {
		return Collections.singletonMap("Accept", "application/json");
	}
}
