package com.talnoro.ghTester.recordingstudio.providers;

/**
 * The server that receives monitored events.
 */
public interface EventServer {

	/**
	 * Adds a client that will be called back when messages arrive.
	 *
	 * @param path
	 *            The service path for which messages will be received.
	 * @param client
	 *            The client to receive messages.
	 */
	void addListener(String path, VIEProxyEventServer.Callback client);

	/**
	 * Removes the associated client from the path.
	 *
	 * @param path
	 *            The path for which the client was registered.
	 * @return whether a client was removed for the path.
	 */
	boolean removeListener(String path);

	/**
	 * Host on which monitored events are received; used together with getPort.
	 */
	String getHost();

	/**
	 * Port on which monitored events are received; used together with getHost.
	 */
	int getPort();
}
