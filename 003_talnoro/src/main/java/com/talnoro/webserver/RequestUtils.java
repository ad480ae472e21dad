package com.talnoro.webserver;

import com.predic8.membrane.core.http.Request;

/**
 * Reads details of HTTP requests.
 */
public final class RequestUtils {

	private RequestUtils() {
	}

	/**
	 * @return the charset parameter of the request's Content-Type, or ISO-8859-1, the default of
	 *         HTTP text, when there is none
	 */
	public static String getContentTypeCharset(Request request) {
		String contentType = request.getHeader().getContentType();
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.regionMatches(true, 0, "charset=", 0, 8)) {
					return p.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "ISO-8859-1";
	}
}
