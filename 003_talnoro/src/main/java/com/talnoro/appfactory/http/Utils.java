package com.talnoro.appfactory.http;

import com.talnoro.appfactory.APIException;
import com.talnoro.webclient.Body;
import com.talnoro.webclient.ParameterBody;
import com.talnoro.webserver.URLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers of the HTTP form protocol between application factories, their applications and the
 * processes that monitor them.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * @return the elements, each URL encoded, joined by commas
	 */
	public static String serialiseStringArray(String[] values) {
		StringBuilder b = new StringBuilder();
		try {
			for (String v : values) {
				if (b.length() > 0) {
					b.append(',');
				}
				b.append(URLEncoder.encode(v == null ? "" : v, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return b.toString();
	}

	/**
	 * Reads an array written by {@link #serialiseStringArray(String[])}, as it arrives in a form
	 * parameter that is still escaped.
	 *
	 * @return the elements; none for null or ""
	 */
	public static String[] deserialiseStringArray(String escaped) {
		String value = URLUtils.unescapeURL(escaped);
		if (value == null || value.isEmpty()) {
			return new String[0];
		}
		String[] parts = value.split(",", -1);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = URLUtils.unescapeURL(parts[i]);
		}
		return parts;
	}

	/**
	 * Posts a form and reads the form the server answers with.
	 *
	 * @return the answer's parameters, unescaped
	 * @throws APIException if the server cannot be reached or does not answer 200
	 */
	static Map<String, String> post(String url, Body body) throws APIException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", body.getContentType());
				try (OutputStream os = connection.getOutputStream()) {
					os.write(body.getBytes());
				}
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new APIException(url + " answered " + code + " " + connection.getResponseMessage(), null);
				}
				byte[] answer;
				try (InputStream in = connection.getInputStream()) {
					answer = in.readAllBytes();
				}
				Map<String, String> params = new LinkedHashMap<String, String>();
				for (Map.Entry<String, String> e : URLUtils.parseURLParameters(answer, "UTF-8").entrySet()) {
					params.put(URLUtils.unescapeURL(e.getKey()), URLUtils.unescapeURL(e.getValue()));
				}
				return params;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new APIException("Cannot reach " + url + ": " + e.getMessage(), e);
		}
	}

	static String join(String base, String operation) {
		return base.endsWith("/") ? base + operation : base + "/" + operation;
	}

	static int intParam(Map<String, String> params, String name, int missing) {
		String v = params.get(name);
		try {
			return v == null || v.isEmpty() ? missing : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return missing;
		}
	}

	static ParameterBody body(String... namesAndValues) {
		ParameterBody body = new ParameterBody();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				body.addParameter(namesAndValues[i], namesAndValues[i + 1]);
			}
		}
		return body;
	}
}
