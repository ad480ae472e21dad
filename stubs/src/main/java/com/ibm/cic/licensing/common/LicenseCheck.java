/*
 * Stand-in for the IBM licensing client (com.ibm.cic.licensing, not served by any registry).
 * There is no licence server here: every request is refused.
 */
package com.ibm.cic.licensing.common;

public final class LicenseCheck {

	private LicenseCheck() {
	}

	/** Always false: this stand-in grants no licence. */
	public static boolean requestLicense(Object plugin, String featureId, String version) {
		return false;
	}
}
