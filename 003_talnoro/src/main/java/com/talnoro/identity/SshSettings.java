/*
 * Keeps an SSH user name, a private key path and its passphrase, and writes them to a Config. Only
 * the passphrase is passed through ConfigPasswords.encrypt on save and decrypt on restore.
 */
package com.talnoro.identity;

import com.talnoro.config.Config;

/**
 * An SSH user with a private key file and its passphrase. The passphrase is saved encrypted.
 */
public class SshSettings {

	private static final String USERNAME = "sshUsername";
	private static final String PRIVATE_KEY = "privateKeyPath";
	private static final String PASSPHRASE = "passphrase";

	private String m_username;
	private String m_privateKeyPath;
	private String m_passphrase = "";

	public String getUsername() {
		return m_username;
	}

	public void setUsername(String username) {
		m_username = username;
	}

	/**
	 * @return the path of the private key file, which may hold tags
	 */
	public String getPrivateKeyPath() {
		return m_privateKeyPath;
	}

	public void setPrivateKeyPath(String privateKeyPath) {
		m_privateKeyPath = privateKeyPath;
	}

	public String getPassphrase() {
		return m_passphrase;
	}

	public void setPassphrase(String passphrase) {
		m_passphrase = passphrase;
	}

	public void saveState(Config config) {
		// A null user name or key path writes no key, but the passphrase is always written, as ""
		// when it was never set.
		if (m_username != null) {
			config.set(USERNAME, m_username);
		}
		if (m_privateKeyPath != null) {
			config.set(PRIVATE_KEY, m_privateKeyPath);
		}
		config.set(PASSPHRASE, ConfigPasswords.encrypt(m_passphrase));
	}

	public void restoreState(Config config) {
		m_username = config.getString(USERNAME, null);
		m_privateKeyPath = config.getString(PRIVATE_KEY, null);
		m_passphrase = ConfigPasswords.decrypt(config.getString(PASSPHRASE, ""));
	}

	@Override
	public String toString() {
		// Joins the user and the key path with one space. User "bob" with path "keys/id_rsa" gives
		// "bob keys/id_rsa"; with no user it gives " keys/id_rsa", and with no path just "bob".
		return (m_username == null ? "" : m_username) + (m_privateKeyPath == null ? "" : " " + m_privateKeyPath);
	}
}
