/*
 * Logs on to a directory with a simple bind. LdapConnection.createContext calls addAuthentication,
 * which puts the user and password into the JNDI environment; the user is the only principal.
 */
package com.talnoro.ldap;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;

/**
 * A logon to a directory with a user name and password (simple bind).
 */
public class UsernamePasswordConnection extends LdapConnection {

	private final String m_user;
	private final char[] m_password;

	public UsernamePasswordConnection(String url, String user, char[] password) {
		super(url);
		m_user = user;
		// The array is cloned, so later changes to the caller's array leave the stored password
		// unchanged.
		m_password = password.clone();
	}

	@Override
	public List<String> getPrincipals() {
		return Collections.singletonList(m_user);
	}

	@Override
	protected void addAuthentication(Hashtable<String, Object> environment) {
		environment.put(Context.SECURITY_AUTHENTICATION, "simple");
		environment.put(Context.SECURITY_PRINCIPAL, m_user);
		environment.put(Context.SECURITY_CREDENTIALS, new String(m_password));
	}
}
