package com.talnoro.ssl;

import com.talnoro.identity.IdentityObject;

import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * The key of an alias in a {@link KeyIdStore}, with the password that opens it.
 */
public class KeyIdObject implements IdentityObject {

	private final String m_alias;
	private final KeyIdStore m_store;
	private String m_password = "";

	public KeyIdObject(String alias, KeyIdStore store) {
		m_alias = alias;
		m_store = store;
	}

	@Override
	public String getAlias() {
		return m_alias;
	}

	@Override
	public String getPassword() {
		return m_password;
	}

	public void setPassword(String password) {
		m_password = password;
	}

	/**
	 * @return the key of the alias, or null if the store has none
	 */
	public Key getKey() throws java.security.GeneralSecurityException {
		KeyStore ks = m_store.getKeyStore();
		return ks == null ? null : ks.getKey(m_alias, m_password == null ? new char[0] : m_password.toCharArray());
	}

	/**
	 * @return the certificate chain of the alias, or null
	 */
	public Certificate[] getCertificateChain() throws java.security.GeneralSecurityException {
		KeyStore ks = m_store.getKeyStore();
		return ks == null ? null : ks.getCertificateChain(m_alias);
	}
}
