package com.talnoro.webserver;

import java.net.Socket;

/**
 * Makes the handler of each connection a {@link SimpleHttpServer} accepts.
 */
public interface ClientConnectionFactory {

	ClientConnection createConnection(Socket socket);
}
