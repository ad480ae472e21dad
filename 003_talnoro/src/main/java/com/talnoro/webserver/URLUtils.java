package com.talnoro.webserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the parameters of URL queries and form bodies.
 */
public final class URLUtils {

	private URLUtils() {
	}

	/**
	 * Splits "a=1&b=2" into its parameters. The values are left escaped: see
	 * {@link #unescapeURL(String)}. A parameter without "=" has the empty value.
	 */
	public static Map<String, String> parseURLParameters(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				params.put(pair, "");
			} else {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	/**
	 * Reads the parameters of a form body written in the given character set (ISO-8859-1 when it
	 * is null or unknown).
	 */
	public static Map<String, String> parseURLParameters(byte[] body, String charset) {
		Charset cs = StandardCharsets.ISO_8859_1;
		try {
			if (charset != null) {
				cs = Charset.forName(charset);
			}
		} catch (IllegalArgumentException e) {
			// unknown character set: the default is used
		}
		return parseURLParameters(body == null ? "" : new String(body, cs));
	}

	/**
	 * @return the value with its URL escapes (%xx as UTF-8, + for space) decoded; null for null
	 */
	public static String unescapeURL(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
