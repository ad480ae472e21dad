package com.talnoro.identity;

/**
 * A key in an identity store, with the password that opens it.
 */
public interface IdentityObject {

	String getAlias();

	String getPassword();
}
