package com.talnoro.a3.a3core;

/**
 * The listener of a request whose reply nobody waits for: it ignores every event.
 */
public final class NoResponseActionTransportListener implements TransportListener {

	public static final NoResponseActionTransportListener INSTANCE = new NoResponseActionTransportListener();

	private NoResponseActionTransportListener() {
	}

	@Override
	public void onMessage(final TransportEvent event) {
		// the reply of a request sent without a response action is not awaited
	}

	@Override
	public void destroy() {
		// holds nothing
	}
}
