package com.talnoro.ssl;

import com.talnoro.config.Config;

/**
 * Whether a connection uses SSL, and the identity stores that hold the certificates it trusts and
 * the identity it presents. Stores are named by their ids in the AuthenticationManager.
 */
public class SslSettings {

	private static final String USE_SSL = "useSSL";
	private static final String CLIENT_TRUST_STORE = "clientTrustStore";
	private static final String CLIENT_IDENTITY_STORE = "clientIdentityStore";

	private boolean m_useSsl;
	private String m_clientTrustStoreId;
	private String m_clientIdentityStoreId;

	public SslSettings() {
	}

	/**
	 * @return the settings stored in the config by {@link #saveState(Config)}
	 */
	public static SslSettings fromConfig(Config config) {
		SslSettings settings = new SslSettings();
		settings.m_useSsl = config.getBoolean(USE_SSL, false);
		settings.m_clientTrustStoreId = config.getString(CLIENT_TRUST_STORE, null);
		settings.m_clientIdentityStoreId = config.getString(CLIENT_IDENTITY_STORE, null);
		return settings;
	}

	public void saveState(Config config) {
		config.set(USE_SSL, m_useSsl);
		if (m_clientTrustStoreId != null) {
			config.set(CLIENT_TRUST_STORE, m_clientTrustStoreId);
		}
		if (m_clientIdentityStoreId != null) {
			config.set(CLIENT_IDENTITY_STORE, m_clientIdentityStoreId);
		}
	}

	public boolean isUseSsl() {
		return m_useSsl;
	}

	public void setUseSsl(boolean useSsl) {
		m_useSsl = useSsl;
	}

	/**
	 * @return the id of the store of trusted certificates, or null to trust the JVM's default ones
	 */
	public String getClientTrustStoreId() {
		return m_clientTrustStoreId;
	}

	public void setClientTrustStoreId(String clientTrustStoreId) {
		m_clientTrustStoreId = clientTrustStoreId;
	}

	/**
	 * @return the id of the store holding the client's own identity, or null for none
	 */
	public String getClientIdentityStoreId() {
		return m_clientIdentityStoreId;
	}

	public void setClientIdentityStoreId(String clientIdentityStoreId) {
		m_clientIdentityStoreId = clientIdentityStoreId;
	}
}
