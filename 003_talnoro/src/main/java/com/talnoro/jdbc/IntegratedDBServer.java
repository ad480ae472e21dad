package com.talnoro.jdbc;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The integrated database: a Derby network server on this machine that holds the stub data of
 * connection pools that use it. Its port is the system property
 * {@code com.talnoro.jdbc.integratedDB.port} (default 1527).
 */
public final class IntegratedDBServer {

	private static final Logger LOGGER = Logger.getLogger(IntegratedDBServer.class.getName());

	private static final String SERVER_CLASS = "org.apache.derby.drda.NetworkServerControl";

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
	 * Shuts down the integrated database server if one runs on this machine. Nothing happens if
	 * Derby is not installed or no server answers.
	 */
	public static void stop() {
		try {
			Class<?> control = Class.forName(SERVER_CLASS);
			Object server = control.getConstructor(java.net.InetAddress.class, int.class)
					.newInstance(java.net.InetAddress.getLoopbackAddress(), getPort());
			Method shutdown = control.getMethod("shutdown");
			shutdown.invoke(server);
		} catch (ClassNotFoundException e) {
			LOGGER.log(Level.FINE, "Derby is not installed; no integrated database to stop");
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "No integrated database server to stop", e);
		}
	}
}
