package com.talnoro.webserver;

import com.predic8.membrane.core.http.Request;
import com.predic8.membrane.core.util.EndOfStreamException;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One accepted connection: reads one request from it, hands it to {@link #handleRequest(Request)}
 * and closes the connection.
 */
public abstract class ClientConnection implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(ClientConnection.class.getName());

	private final Socket m_socket;

	protected ClientConnection(Socket socket) {
		m_socket = socket;
	}

	public Socket getSocket() {
		return m_socket;
	}

	/**
	 * Answers a request on {@link #getSocket()}. The body has not been read.
	 */
	public abstract void handleRequest(Request request) throws IOException;

	@Override
	public void run() {
		try {
			Request request = new Request();
			request.read(m_socket.getInputStream(), true);
			handleRequest(request);
		} catch (EndOfStreamException e) {
			LOGGER.log(Level.FINE, "Connection closed before a request was read");
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		} finally {
			try {
				m_socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
