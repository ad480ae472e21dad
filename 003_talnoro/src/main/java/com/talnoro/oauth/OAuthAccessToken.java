package com.talnoro.oauth;

import com.talnoro.utils.throwable.GHException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An OAuth 2 access token, kept until shortly before it expires and then obtained again with the
 * refresh token grant.
 */
public class OAuthAccessToken {

	/**
	 * Posts a token request to the authorisation server.
	 */
	public interface TokenRequester {
		/**
		 * @return the body of the server's answer
		 */
		String post(Map<String, String> headers, byte[] body) throws IOException, GHException;
	}

	/** tokens are renewed this long before they expire */
	private static final long MARGIN_MILLIS = 30_000L;

	private String m_token;
	private long m_expiry;

	/**
	 * @return the value of an Authorization header with a valid access token ("Bearer ...")
	 */
	public synchronized String getToken(TokenRequester requester, RefreshTokenParameters parameters)
			throws IOException, GHException {
		if (m_token == null || System.currentTimeMillis() >= m_expiry) {
			Map<String, String> headers = new LinkedHashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			headers.put("Accept", "application/json");
			String body = "grant_type=refresh_token&refresh_token=" + X_encode(parameters.getRefreshToken());
			JsonNode answer = new ObjectMapper().readTree(requester.post(headers, body.getBytes(StandardCharsets.UTF_8)));
			JsonNode token = answer.get("access_token");
			if (token == null || token.asText().isEmpty()) {
				throw new GHException("The token server answered no access token");
			}
			m_token = token.asText();
			JsonNode expiresIn = answer.get("expires_in");
			long lifetime = expiresIn == null ? 60_000L : expiresIn.asLong() * 1000L;
			m_expiry = System.currentTimeMillis() + Math.max(0, lifetime - MARGIN_MILLIS);
		}
		return "Bearer " + m_token;
	}

	/**
	 * Forgets the token, so the next request obtains a new one.
	 */
	public synchronized void clear() {
		m_token = null;
	}

	private static String X_encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
