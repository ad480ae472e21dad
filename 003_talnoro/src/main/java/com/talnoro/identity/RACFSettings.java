/*
 * Keeps a RACF user id and password and writes them to a Config under "racfUserId" and
 * "racfPassword". The password goes through ConfigPasswords.encrypt before it is written and
 * through decrypt after it is read.
 */
package com.talnoro.identity;

import com.talnoro.config.Config;

/**
 * A RACF (z/OS) user id and password. The password is saved encrypted.
 */
public class RACFSettings {

	private static final String USER_ID = "racfUserId";
	private static final String PASSWORD = "racfPassword";

	private String m_userId;
	/**
	 * Starts as "" so saveState has a value to encrypt before any password is set.
	 */
	private String m_password = "";

	public String getUserId() {
		return m_userId;
	}

	public void setUserId(String userId) {
		m_userId = userId;
	}

	public String getPassword() {
		return m_password;
	}

	public void setPassword(String password) {
		m_password = password;
	}

	public void saveState(Config config) {
		if (m_userId != null) {
			config.set(USER_ID, m_userId);
		}
		config.set(PASSWORD, ConfigPasswords.encrypt(m_password));
	}

	public void restoreState(Config config) {
		m_userId = config.getString(USER_ID, null);
		m_password = ConfigPasswords.decrypt(config.getString(PASSWORD, ""));
	}

	@Override
	public String toString() {
		return m_userId == null ? "" : m_userId;
	}
}
