package com.talnoro.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP/1.1 response: a status, headers and a body that subclasses write in
 * {@link #sendBody(OutputStream)}. The connection closes after the reply, which ends the body.
 */
public class Reply {

	private int m_code = 200;
	private String m_message;
	private final Map<String, String> m_headers = new LinkedHashMap<String, String>();

	public Reply() {
	}

	/**
	 * @param message the reason phrase; an empty one is replaced by the standard phrase
	 */
	public Reply(int code, String message) {
		m_code = code;
		m_message = message;
	}

	public void setResponseCode(int code) {
		m_code = code;
	}

	public void setResponse(int code, String message) {
		m_code = code;
		m_message = message;
	}

	public void addHeader(String name, String value) {
		m_headers.put(name, value);
	}

	public void send(Socket socket) throws IOException {
		send(socket.getOutputStream());
	}

	public void send(OutputStream os) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(m_code).append(' ').append(X_reason()).append("\r\n");
		for (Map.Entry<String, String> header : m_headers.entrySet()) {
			head.append(header.getKey()).append(": ").append(X_oneLine(header.getValue())).append("\r\n");
		}
		head.append("Connection: close\r\n\r\n");
		os.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		sendBody(os);
		os.flush();
	}

	/**
	 * Writes the body; a plain reply has none.
	 */
	protected void sendBody(OutputStream os) throws IOException {
	}

	private String X_reason() {
		if (m_message != null && !m_message.isEmpty()) {
			return X_oneLine(m_message);
		}
		switch (m_code) {
			case 200:
				return "OK";
			case 400:
				return "Bad Request";
			case 403:
				return "Forbidden";
			case 404:
				return "Not Found";
			case 500:
				return "Internal Server Error";
			default:
				return "Status " + m_code;
		}
	}

	private static String X_oneLine(String text) {
		return text.replace('\r', ' ').replace('\n', ' ');
	}
}
