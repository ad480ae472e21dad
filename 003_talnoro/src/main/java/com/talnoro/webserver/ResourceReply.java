package com.talnoro.webserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends a project resource: its content, its project relative path as Content-Location and the id
 * of its parent as X-Content-Parent, both URL escaped as X-Content-Location-Encoding says.
 */
public class ResourceReply extends Reply {

	private final InputStream m_stream;

	/**
	 * @param parentId the id of the resource's parent, or null at the top
	 */
	public ResourceReply(String path, String parentId, InputStream stream) {
		m_stream = stream;
		setResponseCode(200);
		addHeader("X-Content-Location-Encoding", "url;UTF-8");
		addHeader("Content-Location", X_escape(path));
		if (parentId != null) {
			addHeader("X-Content-Parent", X_escape(parentId));
		}
	}

	private static String X_escape(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void sendBody(OutputStream os) throws IOException {
		try (InputStream in = m_stream) {
			if (in != null) {
				in.transferTo(os);
			}
		}
	}
}
