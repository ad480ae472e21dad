/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.ext;

/** Where JCo finds the destination and server data providers of the application. */
public final class Environment {
	private static DestinationDataProvider destinationProvider;
	private static ServerDataProvider serverProvider;

	private Environment() {
	}

	public static synchronized void registerDestinationDataProvider(DestinationDataProvider provider) {
		if (destinationProvider != null && destinationProvider != provider) {
			throw new IllegalStateException("A DestinationDataProvider is already registered");
		}
		destinationProvider = provider;
	}

	public static synchronized void unregisterDestinationDataProvider(DestinationDataProvider provider) {
		if (destinationProvider == provider) {
			destinationProvider = null;
		}
	}

	public static synchronized boolean isDestinationDataProviderRegistered() {
		return destinationProvider != null;
	}

	public static synchronized DestinationDataProvider getDestinationDataProvider() {
		return destinationProvider;
	}

	public static synchronized void registerServerDataProvider(ServerDataProvider provider) {
		if (serverProvider != null && serverProvider != provider) {
			throw new IllegalStateException("A ServerDataProvider is already registered");
		}
		serverProvider = provider;
	}

	public static synchronized void unregisterServerDataProvider(ServerDataProvider provider) {
		if (serverProvider == provider) {
			serverProvider = null;
		}
	}

	public static synchronized ServerDataProvider getServerDataProvider() {
		return serverProvider;
	}
}
