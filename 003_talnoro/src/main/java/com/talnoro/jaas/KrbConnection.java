/*
 * Logs on once through a JAAS login configuration, keeps the resulting Subject, and opens every
 * directory context as that Subject with GSSAPI. getPrincipals reports that Subject's principals,
 * so it returns names only after the first successful createContext.
 */
package com.talnoro.jaas;

import com.talnoro.ldap.LdapConnection;
import com.talnoro.ldap.LdapConnectionException;

import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * A single sign-on logon to a directory: the user's Kerberos credentials are obtained through a
 * JAAS login configuration and the directory is bound with SASL GSSAPI.
 */
public class KrbConnection extends LdapConnection {

	private final String m_loginName;
	/**
	 * Null until the first successful login; later calls reuse it and skip the login.
	 */
	private Subject m_subject;

	public KrbConnection(String url, String loginName) {
		super(url);
		m_loginName = loginName;
	}

	@Override
	public List<String> getPrincipals() {
		List<String> names = new ArrayList<String>();
		if (m_subject != null) {
			for (Principal p : m_subject.getPrincipals()) {
				names.add(p.getName());
			}
		}
		return names;
	}

	@Override
	protected void addAuthentication(Hashtable<String, Object> environment) {
		// SASL GSSAPI takes its credentials from the Subject the bind runs as.
		environment.put(Context.SECURITY_AUTHENTICATION, "GSSAPI");
	}

	@Override
	public DirContext createContext() throws LdapConnectionException {
		try {
			if (m_subject == null) {
				// The name selects the entry in the JAAS login configuration.
				LoginContext login = new LoginContext(m_loginName);
				login.login();
				m_subject = login.getSubject();
			}
			// The base class's bind runs inside doAs so GSSAPI can find the Subject's Kerberos
			// credentials.
			return Subject.doAs(m_subject, (PrivilegedExceptionAction<DirContext>) () -> KrbConnection.super.createContext());
		} catch (LoginException e) {
			throw new LdapConnectionException(e.getMessage(), e);
		} catch (PrivilegedActionException e) {
			Throwable cause = e.getCause();
			// Unwrapping keeps the base class's own exception visible to callers.
			if (cause instanceof LdapConnectionException) {
				throw (LdapConnectionException) cause;
			}
			throw new LdapConnectionException(cause.getMessage(), cause);
		}
	}
}
