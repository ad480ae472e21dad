package com.ibm.rational.rit.rtcpclient;

import com.ibm.rational.rit.rtcpclient.agents.AgentsClient;
import com.ibm.rational.rit.rtcpclient.auth.AuthServiceClient;
import com.ibm.rational.rit.rtcpclient.discovery.DiscoveryServiceClient;
import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;
import com.ibm.rational.rit.rtcpclient.library.LibraryClient;
import com.ibm.rational.rit.rtcpclient.proxies.ProxiesClient;
import com.ibm.rational.rit.rtcpclient.rules.RulesClient;
import com.ibm.rational.rit.rtcpclient.system.RTCPSystemClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The clients of one server, over one connection. {@link #getInstance(String)} shares a manager
 * per server address, using the process's TLS settings ({@link #setSSLConfiguration}) and the
 * session token the project last set for that address; {@link #createNew} makes one to try other
 * settings, which its caller disposes.
 */
public final class RTCPClientManager {

	private static final Map<String, RTCPClientManager> INSTANCES = new ConcurrentHashMap<>();
	private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
	private static volatile RTCPSSLConfiguration sslConfiguration;

	private final RTCPHttpClient http;
	private final RTCPSystemClient systemClient;
	private final AgentsClient agentsClient;
	private final RulesClient rulesClient;
	private final ProxiesClient proxiesClient;
	private final DiscoveryServiceClient discoveryServiceClient;
	private final LibraryClient libraryClient;

	private RTCPClientManager(String url, RTCPSSLConfiguration ssl) {
		this.http = new RTCPHttpClient(url, ssl);
		this.systemClient = new RTCPSystemClient(http);
		this.agentsClient = new AgentsClient(http);
		this.rulesClient = new RulesClient(http);
		this.proxiesClient = new ProxiesClient(http);
		this.discoveryServiceClient = new DiscoveryServiceClient(http);
		this.libraryClient = new LibraryClient(http);
	}

	private static String key(String url) {
		final String u = url == null ? "" : url.trim();
		return u.endsWith("/") ? u : u + "/";
	}

	public static RTCPClientManager getInstance(String url) {
		final String key = key(url);
		return INSTANCES.computeIfAbsent(key, k -> {
			final RTCPClientManager m = new RTCPClientManager(k, sslConfiguration);
			m.http.setAccessToken(TOKENS.get(k));
			return m;
		});
	}

	/** @return a manager of its own, not shared, which the caller must {@link #dispose()} */
	public static RTCPClientManager createNew(String url, RTCPSSLConfiguration ssl) {
		return new RTCPClientManager(key(url), ssl);
	}

	/**
	 * Sets the TLS settings of the shared managers: those asked for from now on are made anew with
	 * them (clients already handed out keep their connection).
	 */
	public static void setSSLConfiguration(RTCPSSLConfiguration configuration) {
		sslConfiguration = configuration;
		INSTANCES.clear();
	}

	/** @return the TLS settings of the shared managers (null: the defaults) */
	public static RTCPSSLConfiguration getSSLConfiguration() {
		return sslConfiguration;
	}

	/** The session token to send to the server at the address (null: none). */
	public static void projectAccessTokenChanged(String url, String accessToken) {
		final String key = key(url);
		if (accessToken == null) {
			TOKENS.remove(key);
		} else {
			TOKENS.put(key, accessToken);
		}
		final RTCPClientManager m = INSTANCES.get(key);
		if (m != null) {
			m.http.setAccessToken(accessToken);
		}
	}

	public void dispose() {
		http.close();
	}

	public RTCPSystemClient getSystemClient() {
		return systemClient;
	}

	public AgentsClient getAgentsClient() {
		return agentsClient;
	}

	public RulesClient getRulesClient() {
		return rulesClient;
	}

	public ProxiesClient getProxiesClient() {
		return proxiesClient;
	}

	public DiscoveryServiceClient getDiscoveryServiceClient() {
		return discoveryServiceClient;
	}

	public LibraryClient getLibraryClient() {
		return libraryClient;
	}

	public AuthServiceClient getNewAuthServiceClient() {
		return new AuthServiceClient(http);
	}
}
