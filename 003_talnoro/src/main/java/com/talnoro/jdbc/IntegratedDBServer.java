package com.talnoro.jdbc;

import java.io.File;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.derby.drda.NetworkServerControl;

/**
 * The integrated database: a Derby network server on this machine that holds the stub data of
 * connection pools that use it. The agent starts it and stops it. Its port is the system property
 * {@code com.talnoro.jdbc.integratedDB.port} (default 1527).
 */
public final class IntegratedDBServer {

	private static final Logger LOGGER = Logger.getLogger(IntegratedDBServer.class.getName());

	private IntegratedDBServer() {
	}

	private static int getPort() {
		return Integer.getInteger("com.talnoro.jdbc.integratedDB.port", 1527);
	}

	/**
	 * @return the client URL of the integrated database
	 */
	public static String getURL() {
		return "jdbc:derby://localhost:" + getPort() + "/integratedDB;create=true";
	}

	/**
	 * Starts the server on the loopback address and waits until it answers. Its databases are kept
	 * in the given folder, unless the system property {@code derby.system.home} names another.
	 */
	public static void start(File home) throws Exception {
		if (System.getProperty("derby.system.home") == null) {
			System.setProperty("derby.system.home", home.getAbsolutePath());
		}
		NetworkServerControl server = new NetworkServerControl(InetAddress.getLoopbackAddress(), getPort());
		server.start(null);
		for (int attempt = 1;; attempt++) {
			try {
				server.ping();
				return;
			} catch (Exception e) {
				if (attempt == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Shuts down the integrated database server if one runs on this machine. Nothing happens if
	 * no server answers.
	 */
	public static void stop() {
		try {
			new NetworkServerControl(InetAddress.getLoopbackAddress(), getPort()).shutdown();
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "No integrated database server to stop", e);
		}
	}
}
