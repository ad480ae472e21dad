package com.talnoro.ltpa;

import com.talnoro.config.Config;
import com.talnoro.identity.UserSettings;

/**
 * An LTPA identity: the user who logs on to an LTPA provider, and the id of the provider's
 * resource.
 */
public class LTPASettings {

	private static final String RESOURCE_ID = "ltpaResourceId";

	private String m_resourceId;
	private final UserSettings m_user = new UserSettings();

	public String getResourceId() {
		return m_resourceId;
	}

	public void setResourceId(String resourceId) {
		m_resourceId = resourceId;
	}

	/**
	 * @return the user name and password used to obtain the token
	 */
	public UserSettings getUserSettings() {
		return m_user;
	}

	public void saveState(Config config) {
		if (m_resourceId != null) {
			config.set(RESOURCE_ID, m_resourceId);
		}
		m_user.saveState(config);
	}

	public void restoreState(Config config) {
		m_resourceId = config.getString(RESOURCE_ID, null);
		m_user.restoreState(config);
	}

	@Override
	public String toString() {
		return m_user.toString();
	}
}
