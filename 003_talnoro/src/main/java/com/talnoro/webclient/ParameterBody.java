/*
 * Builds a form body by appending name=value pairs, each side URL-encoded as UTF-8, to one buffer
 * that getBytes turns into UTF-8 bytes; the shared empty instance refuses additions.
 */
package com.talnoro.webclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A form body: parameters, URL encoded in UTF-8.
 */
public class ParameterBody implements Body {

	/**
	 * A body without parameters.
	 */
	public static final ParameterBody EMPTY_BODY = new ParameterBody() {
		@Override
		public void addParameter(String name, Object value) {
			// Refusing additions keeps the shared static instance's content empty.
			throw new UnsupportedOperationException("The empty body takes no parameters");
		}
	};

	private final StringBuilder m_content = new StringBuilder();

	/**
	 * Adds a parameter; the value is written with String.valueOf.
	 */
	public void addParameter(String name, Object value) {
		// The ampersand goes only between pairs, so adding a=1 then b=2 gives "a=1&b=2".
		if (m_content.length() > 0) {
			m_content.append('&');
		}
		try {
			// A null value becomes the text "null".
			m_content.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public byte[] getBytes() {
		return m_content.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String getContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}
}
