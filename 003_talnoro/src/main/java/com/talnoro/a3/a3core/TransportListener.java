package com.talnoro.a3.a3core;

/**
 * Receives the events of a transport: received messages, information and errors.
 */
public interface TransportListener {

	void onMessage(TransportEvent event);

	/** Called once the listener is removed from the transport and receives nothing more. */
	void destroy();
}
