package com.talnoro.webserver;

import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.net.Socket;

/**
 * Handles the POST requests meant for it.
 */
public interface POSTProcessor {

	/**
	 * @param body the request body
	 * @param socket the connection, to send the reply on
	 * @return true if the request was meant for this processor and a reply has been sent
	 */
	boolean processPOSTRequest(Request request, byte[] body, Socket socket) throws IOException;
}
