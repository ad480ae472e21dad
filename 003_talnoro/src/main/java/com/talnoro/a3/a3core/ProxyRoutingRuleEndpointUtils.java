package com.talnoro.a3.a3core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

/**
 * Where the proxies reach this program when it runs in a container: the host and port that the
 * container's environment maps for routing rules, set by the system property or, failing that, the
 * environment variable of the same name in upper case with underscores
 * ({@code GREENHAT_RULE_ENDPOINT_HOST}, ...).
 */
public final class ProxyRoutingRuleEndpointUtils {

	/** Writes the progress of the wait for the rule endpoint. */
	public interface ConsoleWriter {
		void write(String text);
	}

	static final String HOST = "greenhat.rule.endpoint.host";
	static final String PORT = "greenhat.rule.endpoint.port";
	static final String PREVENT_PUBLISH = "greenhat.rule.publish.prevent";
	private static final long WAIT_MILLIS = 60_000;

	private ProxyRoutingRuleEndpointUtils() {
	}

	private static String setting(final String name) {
		final String value = System.getProperty(name, System.getenv(name.toUpperCase(Locale.US).replace('.', '_')));
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	/** @return the host the environment maps for rules, or the given host */
	public static String getSystemEnvironmentRuleHost(final String host) {
		final String mapped = setting(HOST);
		return mapped != null ? mapped : host;
	}

	/** @return the port the environment maps for rules, or the given port */
	public static int getSystemEnvironmentRulePortMapping(final int port) {
		final String mapped = setting(PORT);
		if (mapped != null) {
			try {
				return Integer.parseInt(mapped);
			} catch (final NumberFormatException e) {
				return port;
			}
		}
		return port;
	}

	/** @return true when the container publishes the routing rules itself */
	public static boolean preventContainerRulePublish() {
		return Boolean.parseBoolean(setting(PREVENT_PUBLISH));
	}

	/**
	 * Waits, at most a minute, until the mapped rule endpoint accepts connections; returns at once
	 * when no endpoint is mapped.
	 */
	public static void waitForRuleEndpointProcessing(final ConsoleWriter writer) {
		final String host = setting(HOST);
		final int port = getSystemEnvironmentRulePortMapping(-1);
		if (host == null || port <= 0) {
			return;
		}
		writer.write("Waiting for the rule endpoint " + host + ":" + port);
		final long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (System.currentTimeMillis() < end) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(host, port), 1000);
				writer.write("The rule endpoint " + host + ":" + port + " is ready");
				return;
			} catch (final IOException e) {
				try {
					Thread.sleep(1000);
				} catch (final InterruptedException ie) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		writer.write("The rule endpoint " + host + ":" + port + " did not answer");
	}
}
