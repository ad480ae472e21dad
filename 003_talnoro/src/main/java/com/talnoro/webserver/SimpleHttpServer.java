package com.talnoro.webserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A small HTTP server: each accepted connection is handled on a pool thread by the connection the
 * factory makes for it.
 */
public class SimpleHttpServer {

	private static final Logger LOGGER = Logger.getLogger(SimpleHttpServer.class.getName());

	private final String m_bindAddress;
	private final int m_port;
	private final ClientConnectionFactory m_factory;
	private volatile ServerSocket m_serverSocket;
	private ExecutorService m_executor;

	/**
	 * @param bindAddress the address to listen on, or null for every address of this machine
	 * @param port the port, or 0 for any free one
	 */
	public SimpleHttpServer(String bindAddress, int port, ClientConnectionFactory factory) {
		m_bindAddress = bindAddress;
		m_port = port;
		m_factory = factory;
	}

	/**
	 * A server that listens on every address of this machine.
	 */
	public SimpleHttpServer(int port, ClientConnectionFactory factory) {
		this(null, port, factory);
	}

	/**
	 * Starts listening.
	 *
	 * @return the port listened on
	 */
	public synchronized int start() throws IOException {
		ServerSocket serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		InetAddress address = m_bindAddress == null ? null : InetAddress.getByName(m_bindAddress);
		serverSocket.bind(new InetSocketAddress(address, m_port));
		m_serverSocket = serverSocket;
		m_executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "HTTP Server " + serverSocket.getLocalPort());
			t.setDaemon(true);
			return t;
		});
		final ExecutorService executor = m_executor;
		executor.execute(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					executor.execute(m_factory.createConnection(socket));
				} catch (SocketException e) {
					// closed by stop()
				} catch (IOException | RuntimeException e) {
					LOGGER.log(Level.WARNING, e.getMessage(), e);
				}
			}
		});
		return serverSocket.getLocalPort();
	}

	/**
	 * Stops listening; requests being answered are finished.
	 */
	public synchronized void stop() {
		if (m_serverSocket != null) {
			try {
				m_serverSocket.close();
			} catch (IOException e) {
				LOGGER.log(Level.FINE, e.getMessage(), e);
			}
			m_serverSocket = null;
			m_executor.shutdown();
		}
	}
}
