/*
 * Holds the identity store id and alias of a client certificate, and saves them to or restores
 * them from a config under two fixed keys.
 */
package com.talnoro.identity;

import com.talnoro.config.Config;

/**
 * A client certificate: the key of an alias in an identity store.
 */
public class CertificateSettings {

	private static final String STORE = "identityStoreId";
	private static final String ALIAS = "alias";

	private String m_identityStoreId;
	private String m_alias;

	public String getIdentityStoreId() {
		return m_identityStoreId;
	}

	public void setIdentityStoreId(String identityStoreId) {
		m_identityStoreId = identityStoreId;
	}

	public String getAlias() {
		return m_alias;
	}

	public void setAlias(String alias) {
		m_alias = alias;
	}

	/**
	 * Null fields are left out, so restoring such a config gives null again through the null
	 * defaults in restoreState.
	 */
	public void saveState(Config config) {
		if (m_identityStoreId != null) {
			config.set(STORE, m_identityStoreId);
		}
		if (m_alias != null) {
			config.set(ALIAS, m_alias);
		}
	}

	public void restoreState(Config config) {
		m_identityStoreId = config.getString(STORE, null);
		m_alias = config.getString(ALIAS, null);
	}

	@Override
	public String toString() {
		// A missing alias shows as an empty string.
		return m_alias == null ? "" : m_alias;
	}
}
