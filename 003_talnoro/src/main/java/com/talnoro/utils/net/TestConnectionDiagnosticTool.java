/*
 * Each check runs only when the one before it leaves something to test: an unresolved host ends
 * the report before probing, and the port test needs both a resolved address and a numeric port.
 * Every finding is a sentence on its own line, after a "Diagnostics:" heading.
 */
package com.talnoro.utils.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Explains a failed connection: appends to the report whether the host name resolves, whether
 * the host answers, and whether the port accepts connections.
 */
public final class TestConnectionDiagnosticTool {

	/**
	 * Milliseconds, used both for the reachability probe and for the socket connect, so the two
	 * network steps wait about six seconds at most.
	 */
	private static final int TIMEOUT = 3000;

	private TestConnectionDiagnosticTool() {
	}

	public static void carryOutDiagnostics(final String host, final StringBuilder report) {
		carryOutDiagnostics(host, null, report);
	}

	public static void carryOutDiagnostics(final String host, final String port, final StringBuilder report) {
		report.append("\n\nDiagnostics:\n");
		if (host == null || host.trim().isEmpty()) {
			report.append("No host name is configured.\n");
			return;
		}
		final InetAddress address;
		try {
			address = InetAddress.getByName(host.trim());
			report.append("Host name '").append(host).append("' resolves to ").append(address.getHostAddress()).append(".\n");
		} catch (final UnknownHostException e) {
			report.append("Host name '").append(host).append("' could not be resolved.\n");
			return;
		}
		try {
			// A silent host is reported but does not stop the port test, since a host may refuse
			// probes yet accept connections.
			report.append(address.isReachable(TIMEOUT) ? "The host answers.\n" : "The host does not answer (it may block such probes).\n");
		} catch (final IOException e) {
			report.append("The host could not be probed: ").append(e.getMessage()).append('\n');
		}
		if (port == null || port.trim().isEmpty()) {
			return;
		}
		final int p;
		try {
			p = Integer.parseInt(port.trim());
		} catch (final NumberFormatException e) {
			report.append("Port '").append(port).append("' is not a number.\n");
			return;
		}
		// A zero or negative port number ends the report without a line.
		if (p <= 0) {
			return;
		}
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(address, p), TIMEOUT);
			report.append("Port ").append(p).append(" accepts connections.\n");
		} catch (final IOException e) {
			report.append("Port ").append(p).append(" does not accept connections: ").append(e.getMessage()).append('\n');
		}
	}
}
