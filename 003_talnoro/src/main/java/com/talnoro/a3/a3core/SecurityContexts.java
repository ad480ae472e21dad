package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

/**
 * Creates security contexts.
 */
public final class SecurityContexts {

	private SecurityContexts() {
	}

	/** @return the context of the token */
	public static SecurityContext of(final ObjectCommunicatorImpl.SecurityToken token) {
		return () -> token;
	}
}
