package com.talnoro.utils;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * The range of local ports that servers bind to when they need a free port. By default the
 * operating system picks one; the command line can set a range ("min-max") instead, and each
 * port of it is then tried in turn.
 */
public final class EphemeralPortRange {

	/** Binds to one address and returns what was bound. */
	@FunctionalInterface
	public interface Binder<T> {
		T bind(SocketAddress address) throws IOException;
	}

	private static volatile int s_min = 0;
	private static volatile int s_max = 0;

	private EphemeralPortRange() {
	}

	/**
	 * @param range "min-max", both ports from 1 to 65535, min not above max
	 * @throws IllegalArgumentException for any other text
	 */
	public static void setEphemeralPortRange(final String range) {
		final String[] parts = range == null ? new String[0] : range.trim().split("\\s*-\\s*");
		if (parts.length != 2) {
			throw new IllegalArgumentException("Invalid port range '" + range + "': expected min-max");
		}
		final int min;
		final int max;
		try {
			min = Integer.parseInt(parts[0]);
			max = Integer.parseInt(parts[1]);
		} catch (final NumberFormatException e) {
			throw new IllegalArgumentException("Invalid port range '" + range + "': " + e.getMessage());
		}
		if (min < 1 || max > 65535 || min > max) {
			throw new IllegalArgumentException("Invalid port range '" + range + "'");
		}
		s_min = min;
		s_max = max;
	}

	/**
	 * Binds to the first free port of the range on the address (null: all addresses), or to a
	 * port the system picks when no range is set.
	 *
	 * @throws BindException when every port of the range is taken
	 */
	public static <T> T bindToPortInRange(final InetAddress address, final Binder<T> binder) throws IOException {
		final int min = s_min;
		final int max = s_max;
		if (min == 0) {
			return binder.bind(new InetSocketAddress(address, 0));
		}
		for (int port = min; port <= max; port++) {
			try {
				return binder.bind(new InetSocketAddress(address, port));
			} catch (final IOException e) {
				// taken: try the next one
			}
		}
		throw new BindException("No free port in the range " + min + "-" + max);
	}
}
