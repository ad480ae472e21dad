/*
 * Reads tab-separated, URL-encoded lines from a socket, decodes each into a Message and hands it
 * to the CommandProcessor, and writes outgoing messages in the same line format. Reading runs
 * until end of stream and then closes the socket; a failed write also closes it, which ends the
 * read loop.
 */
package com.talnoro.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exchanges messages over a socket with the linked application. Each message is one line: its
 * parts, URL encoded (UTF-8), separated by tabs.
 */
public class SocketClientMessageExecutor {

	private static final Logger LOGGER = Logger.getLogger(SocketClientMessageExecutor.class.getName());

	private final Socket m_socket;
	private final CommandProcessor m_processor;
	private final Writer m_writer;

	public SocketClientMessageExecutor(Socket socket, CommandProcessor processor) throws IOException {
		m_socket = socket;
		m_processor = processor;
		m_writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/**
	 * Reads and processes messages until the other side closes the connection.
	 */
	public void processMessages() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(m_socket.getInputStream(), StandardCharsets.UTF_8));
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// Blank lines carry no command and are skipped.
				if (line.isEmpty()) {
					continue;
				}
				// The limit of -1 keeps trailing empty parts, so "cmd\t" yields the command and
				// one empty argument.
				String[] parts = line.split("\t", -1);
				for (int i = 0; i < parts.length; i++) {
					parts[i] = URLDecoder.decode(parts[i], "UTF-8");
				}
				m_processor.process(new Message(parts));
			}
		} finally {
			close();
		}
	}

	/**
	 * Sends a message.
	 */
	public synchronized void write(Message message) {
		// Parts are joined with tabs; URL encoding turns any tab or newline inside a part into %09
		// or %0A, so each message stays on one line.
		StringBuilder line = new StringBuilder();
		try {
			for (String part : message.getParts()) {
				if (line.length() > 0) {
					line.append('\t');
				}
				// A null part is sent as an empty string.
				line.append(URLEncoder.encode(part == null ? "" : part, "UTF-8"));
			}
			m_writer.write(line.append('\n').toString());
			m_writer.flush();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Cannot send " + message, e);
			close();
		}
	}

	public boolean isConnected() {
		return m_socket.isConnected() && !m_socket.isClosed();
	}

	public void close() {
		try {
			m_socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
