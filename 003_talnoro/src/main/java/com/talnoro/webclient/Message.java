package com.talnoro.webclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP POST of a body to an address, and what the server answered.
 */
public class Message {

	private final String m_url;
	private String m_securityToken;
	private String m_errorSummary;

	public Message(String url) {
		m_url = url;
	}

	/**
	 * @param baseURL the address the operation is relative to
	 * @param operation the last part of the path
	 */
	public Message(String baseURL, String operation) {
		this(baseURL.endsWith("/") ? baseURL + operation : baseURL + "/" + operation);
	}

	/**
	 * Sends the session token of the server's logon with the request.
	 */
	public void setSecurityToken(String securityToken) {
		m_securityToken = securityToken;
	}

	/**
	 * Posts the body.
	 *
	 * @return the response code
	 */
	public int send(Body body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(m_url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", body.getContentType());
			if (m_securityToken != null) {
				connection.setRequestProperty("Authorization", "X-Jazz-Session " + m_securityToken);
			}
			byte[] bytes = body.getBytes();
			connection.setFixedLengthStreamingMode(bytes.length);
			try (OutputStream os = connection.getOutputStream()) {
				os.write(bytes);
			}
			int code = connection.getResponseCode();
			m_errorSummary = null;
			if (code >= 300) {
				StringBuilder summary = new StringBuilder().append(code);
				if (connection.getResponseMessage() != null) {
					summary.append(' ').append(connection.getResponseMessage());
				}
				try (InputStream err = connection.getErrorStream()) {
					if (err != null) {
						String text = new String(err.readAllBytes(), StandardCharsets.UTF_8).trim();
						if (!text.isEmpty()) {
							summary.append(": ").append(text);
						}
					}
				}
				m_errorSummary = summary.toString();
			} else {
				try (InputStream in = connection.getInputStream()) {
					in.readAllBytes();
				}
			}
			return code;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * @return the status and text of the last failed response, or null if it succeeded
	 */
	public String getErrorSummary() {
		return m_errorSummary;
	}
}
