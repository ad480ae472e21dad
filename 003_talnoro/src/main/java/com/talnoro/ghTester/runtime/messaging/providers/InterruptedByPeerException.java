package com.talnoro.ghTester.runtime.messaging.providers;

/**
 * Indicates that a peer process was interrupted
 * at the point of a sending or receiving a 
 * message.
 */
public class InterruptedByPeerException extends Exception {
	
	/**
	 * Keeps the underlying cause, so the failure seen at the peer stays attached.
	 */
	public InterruptedByPeerException(String message, Throwable t) {
		super(message, t);
	}

}
