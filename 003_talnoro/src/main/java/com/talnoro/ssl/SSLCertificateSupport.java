package com.talnoro.ssl;

import com.talnoro.config.Config;

/**
 * The certificate settings of a transport: whether it presents a certificate from an identity
 * store of its own, and whether it trusts only the certificates of a given identity store.
 */
public class SSLCertificateSupport {

	private static final String PROVIDED_ENABLED = "providedCertificatesEnabled";
	private static final String PROVIDED_STORE = "providedIdentityStore";
	private static final String TRUSTED_ENABLED = "trustedCertificatesEnabled";
	private static final String TRUSTED_STORE = "trustedIdentityStore";

	private boolean m_providedCertificatesEnabled;
	private String m_providedIdentityStoreId;
	private boolean m_trustedCertificatesEnabled;
	private String m_trustedIdentityStoreId;

	/**
	 * Reads the settings from a transport's saved state.
	 */
	public void restoreState(Config config) {
		m_providedCertificatesEnabled = config.getBoolean(PROVIDED_ENABLED, false);
		m_providedIdentityStoreId = config.getString(PROVIDED_STORE, null);
		m_trustedCertificatesEnabled = config.getBoolean(TRUSTED_ENABLED, false);
		m_trustedIdentityStoreId = config.getString(TRUSTED_STORE, null);
	}

	public boolean isProvidedCertificatesEnabled() {
		return m_providedCertificatesEnabled;
	}

	/**
	 * @return the id of the identity store holding the certificate presented
	 */
	public String getProvidedIdentityStoreId() {
		return m_providedIdentityStoreId;
	}

	public boolean isTrustedCertificatesEnabled() {
		return m_trustedCertificatesEnabled;
	}

	/**
	 * @return the id of the identity store holding the certificates trusted
	 */
	public String getTrustedIdentityStoreId() {
		return m_trustedIdentityStoreId;
	}
}
