package com.talnoro.ldap;

import com.talnoro.ssl.SSLRegistry;

import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * A logon to an LDAP directory, such as Active Directory.
 */
public abstract class LdapConnection {

	private final String m_url;

	protected LdapConnection(String url) {
		m_url = url;
	}

	public String getURL() {
		return m_url;
	}

	/**
	 * @return the names the user logged on with
	 */
	public abstract List<String> getPrincipals();

	/**
	 * Adds the authentication settings of this logon to the JNDI environment.
	 */
	protected abstract void addAuthentication(Hashtable<String, Object> environment);

	/**
	 * @return a new context bound to the directory as the logged on user; the caller closes it
	 */
	public DirContext createContext() throws LdapConnectionException {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, m_url);
		env.put(Context.REFERRAL, "follow");
		if (m_url.toLowerCase().startsWith("ldaps:")) {
			// the trust registered for the directory's host and port applies
			env.put("java.naming.ldap.factory.socket", SSLRegistry.RegistrySocketFactory.class.getName());
		}
		addAuthentication(env);
		try {
			return new InitialDirContext(env);
		} catch (NamingException e) {
			throw new LdapConnectionException(e.getMessage(), e);
		}
	}
}
