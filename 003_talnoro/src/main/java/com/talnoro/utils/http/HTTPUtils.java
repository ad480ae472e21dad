package com.talnoro.utils.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helpers.
 */
public final class HTTPUtils {

	private HTTPUtils() {
	}

	/** True when the server at the URL answers an HTTP request (with any status) within the time. */
	public static boolean ping(final String url, final int timeoutMillis) {
		try {
			final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(timeoutMillis);
			c.setReadTimeout(timeoutMillis);
			c.setRequestMethod("HEAD");
			try {
				return c.getResponseCode() > 0;
			} finally {
				c.disconnect();
			}
		} catch (final IOException | ClassCastException e) {
			return false;
		}
	}
}
