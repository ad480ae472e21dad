package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

/**
 * The credentials under which a call to a server is made.
 */
public interface SecurityContext {

	/** @return the token that authenticates the call, or null when there is none */
	ObjectCommunicatorImpl.SecurityToken getSecurityToken();
}
