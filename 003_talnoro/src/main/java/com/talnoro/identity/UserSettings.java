package com.talnoro.identity;

import com.talnoro.config.Config;

/**
 * A user name and password. The password is saved encrypted.
 */
public class UserSettings {

	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";

	private String m_username;
	private String m_password = "";

	public String getUsername() {
		return m_username;
	}

	public void setUsername(String username) {
		m_username = username;
	}

	public String getPassword() {
		return m_password;
	}

	public void setPassword(String password) {
		m_password = password;
	}

	/**
	 * @return the password in its saved, encrypted form
	 */
	public String getPasswordConfig() {
		return ConfigPasswords.encrypt(m_password);
	}

	/**
	 * Sets the password from its saved, encrypted form.
	 */
	public void setPasswordConfig(String passwordConfig) {
		m_password = ConfigPasswords.decrypt(passwordConfig);
	}

	public void saveState(Config config) {
		if (m_username != null) {
			config.set(USERNAME, m_username);
		}
		config.set(PASSWORD, getPasswordConfig());
	}

	public void restoreState(Config config) {
		m_username = config.getString(USERNAME, null);
		setPasswordConfig(config.getString(PASSWORD, ""));
	}

	@Override
	public String toString() {
		return m_username == null ? "" : m_username;
	}
}
