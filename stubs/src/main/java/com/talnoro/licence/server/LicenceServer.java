package com.talnoro.licence.server;

import java.util.logging.Logger;

/**
 * Stand-in (stubs/) for the floating licence server and its vendor client library (a FlexNet
 * server named by HCL_DT_LICENSING_URL or HCL_ONETEST_LICENSING_URL), which cannot run here:
 * every request is refused.
 */
public final class LicenceServer {

	private static final Logger LOGGER = Logger.getLogger(LicenceServer.class.getName());

	private LicenceServer() {
	}

	/**
	 * Asks for one licence of the feature.
	 * @return whether the licence was granted: never
	 */
	public static boolean request(String feature, String requester) {
		LOGGER.info("Licence " + feature + " refused for " + requester + ": no licence server is available");
		return false;
	}

	/** Gives back a licence that {@link #request(String, String)} granted. */
	public static void release(String feature, String requester) {
		LOGGER.info("Licence " + feature + " released by " + requester);
	}
}
