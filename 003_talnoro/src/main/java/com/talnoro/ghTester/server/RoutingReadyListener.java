package com.talnoro.ghTester.server;

/**
 * Told when the server has set up the routing rule a stub or recording asked for, or failed to.
 */
public interface RoutingReadyListener {

	/**
	 * @param totalIntercepts how many intercepts the rule has in place
	 * @param error true when the rule could not be set up
	 * @param message why it could not, or null
	 */
	void onRoutingReady(int totalIntercepts, boolean error, String message);
}
