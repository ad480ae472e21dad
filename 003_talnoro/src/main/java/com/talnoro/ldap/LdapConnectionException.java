package com.talnoro.ldap;

/**
 * A directory could not be connected to or searched.
 */
public class LdapConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public LdapConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
