package com.talnoro.a3.a3core;

/**
 * The message rate that the licence allows a transport type in performance tests. Load licences
 * are not used (see {@code performance.Licenser}): every type has an unlimited rate.
 */
public final class TransportLicencing {

	private TransportLicencing() {
	}

	/** @return the allowed rate of the transport type, as the console shows it */
	public static String getRate(final String transportType) {
		return "unlimited";
	}
}
