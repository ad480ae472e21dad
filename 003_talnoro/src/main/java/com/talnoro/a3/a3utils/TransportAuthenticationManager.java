package com.talnoro.a3.a3utils;

import com.talnoro.identity.AuthenticationManager;

/**
 * A transport that authenticates with the identities of the project's authentication manager.
 */
public interface TransportAuthenticationManager {

	void setAuthenticationManager(AuthenticationManager authenticationManager);
}
