package com.talnoro.a3.a3utils;

/**
 * Where the transports of a project reach the server that routes their traffic through proxies:
 * the project's domain and environment, and the server's address.
 */
public interface ExternalProxySource {

	String getDomain();

	/** @return the display name of the environment */
	String getEnvironment();

	String getRtcpBaseURL();
}
