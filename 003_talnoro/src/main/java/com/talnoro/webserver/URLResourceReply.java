package com.talnoro.webserver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends the content found at a URL, such as a file of the project.
 */
public class URLResourceReply extends Reply {

	private final InputStream m_stream;

	private URLResourceReply(InputStream stream, String contentType) {
		m_stream = stream;
		setResponseCode(200);
		if (contentType != null) {
			addHeader("Content-Type", contentType);
		}
	}

	/**
	 * @return a reply with the URL's content, or a 404 reply if there is nothing at the URL
	 */
	public static Reply create(URL url) throws IOException {
		try {
			URLConnection connection = url.openConnection();
			InputStream stream = connection.getInputStream();
			return new URLResourceReply(stream, URLConnection.guessContentTypeFromName(url.getPath()));
		} catch (FileNotFoundException e) {
			return new Reply(404, "");
		}
	}

	@Override
	protected void sendBody(OutputStream os) throws IOException {
		try (InputStream in = m_stream) {
			in.transferTo(os);
		}
	}
}
