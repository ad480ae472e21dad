package com.talnoro.webserver;

import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.net.Socket;

/**
 * A connection that answers GET requests in {@link #doGET(Request)} and gives POST requests to the
 * first processor that takes them. Anything else, and requests nothing takes, get 404.
 */
public class DefaultClientConnection extends ClientConnection {

	private final Iterable<POSTProcessor> m_postProcessors;

	public DefaultClientConnection(Socket socket, Iterable<POSTProcessor> postProcessors) {
		super(socket);
		m_postProcessors = postProcessors;
	}

	@Override
	public void handleRequest(Request request) throws IOException {
		if (request.isGETRequest()) {
			doGET(request);
		} else if (request.isPOSTRequest()) {
			doPOST(request);
		} else {
			new Reply(405, "Method Not Allowed").send(getSocket());
		}
	}

	/**
	 * Answers a GET request; by default with 404.
	 */
	public void doGET(Request request) throws IOException {
		new Reply(404, "").send(getSocket());
	}

	protected void doPOST(Request request) throws IOException {
		byte[] body = request.getBody().getContent();
		for (POSTProcessor processor : m_postProcessors) {
			if (processor.processPOSTRequest(request, body, getSocket())) {
				return;
			}
		}
		new Reply(404, "").send(getSocket());
	}
}
