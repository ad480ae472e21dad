/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.rt;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.ServerDataProvider;
import com.sap.conn.jco.standin.StandInServer;

/** Makes servers from the registered ServerDataProvider and keeps one per server name. */
public final class StandaloneServerFactory {
	private static final StandaloneServerFactory INSTANCE = new StandaloneServerFactory();
	private final Map<String, StandInServer> servers = new ConcurrentHashMap<>();

	private StandaloneServerFactory() {
	}

	public static StandaloneServerFactory get() {
		return INSTANCE;
	}

	/** Forgets a server's settings (stopping it if running), so the next get reads them again. */
	public void deleted(String serverName) {
		StandInServer server = servers.remove(serverName);
		if (server != null) {
			server.stop();
		}
	}

	public StandInServer getServer(String serverName) throws JCoException {
		StandInServer server = servers.get(serverName);
		if (server == null) {
			ServerDataProvider provider = Environment.getServerDataProvider();
			if (provider == null) {
				throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "No ServerDataProvider is registered");
			}
			Properties properties;
			try {
				properties = provider.getServerProperties(serverName);
			} catch (RuntimeException e) {
				throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, e.getMessage());
			}
			server = new StandInServer(serverName, properties);
			servers.put(serverName, server);
		}
		return server;
	}
}
