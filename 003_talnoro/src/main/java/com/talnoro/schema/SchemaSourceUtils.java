package com.talnoro.schema;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** Helpers of schema sources. */
public final class SchemaSourceUtils {

	private static final int MAX_REDIRECTS = 10;

	private SchemaSourceUtils() {
	}

	/** @return the schema of the shared provider with that name, or null */
	public static Schema loadSchema(final String schemaName) {
		return StaticSchemaProvider.getSchemaProvider().getSchema(schemaName);
	}

	/** @return where the URL leads once its HTTP redirects are followed; the URL itself for others */
	public static URL getURLFollowRedirect(final URL url) throws IOException {
		URL current = url;
		for (int i = 0; i < MAX_REDIRECTS; i++) {
			final URLConnection connection = current.openConnection();
			if (!(connection instanceof HttpURLConnection)) {
				return current;
			}
			final HttpURLConnection http = (HttpURLConnection) connection;
			http.setInstanceFollowRedirects(false);
			http.setRequestMethod("HEAD");
			final int code = http.getResponseCode();
			final String location = http.getHeaderField("Location");
			http.disconnect();
			if (code < 300 || code >= 400 || location == null) {
				return current;
			}
			current = new URL(current, location);
		}
		return current;
	}
}
