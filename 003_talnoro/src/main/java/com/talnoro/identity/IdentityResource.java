/*
 * Holds one named identity with a settings object for each IdentityType, and m_type picks the one
 * in use. saveState writes the name, the type's enum name and only the chosen type's settings into
 * one Config, while restoreState reads every kind back from that same Config. toString gives the
 * name, or "" when there is none, so lists can show it.
 */
package com.talnoro.identity;

import com.talnoro.config.Config;
import com.talnoro.ltpa.LTPASettings;

/**
 * A named identity: credentials of one of the {@link IdentityType}s. All kinds of settings are
 * kept, and the type says which one is in use.
 */
public class IdentityResource {

	private static final String NAME = "name";
	private static final String TYPE = "identityType";

	private String m_name;
	private IdentityType m_type = IdentityType.USER;
	private UserSettings m_userSettings = new UserSettings();
	private CertificateSettings m_certificateSettings = new CertificateSettings();
	private SshSettings m_sshSettings = new SshSettings();
	private RACFSettings m_racfSettings = new RACFSettings();
	private LTPASettings m_ltpaSettings = new LTPASettings();

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public IdentityType getType() {
		return m_type;
	}

	public void setType(IdentityType type) {
		m_type = type;
	}

	public UserSettings getUserSettings() {
		return m_userSettings;
	}

	public void setUserSettings(UserSettings userSettings) {
		m_userSettings = userSettings;
	}

	public CertificateSettings getCertificateSettings() {
		return m_certificateSettings;
	}

	public void setCertificateSettings(CertificateSettings certificateSettings) {
		m_certificateSettings = certificateSettings;
	}

	public SshSettings getSshSettings() {
		return m_sshSettings;
	}

	public void setSshSettings(SshSettings sshSettings) {
		m_sshSettings = sshSettings;
	}

	public RACFSettings getRACFSettings() {
		return m_racfSettings;
	}

	public void setRACFSettings(RACFSettings racfSettings) {
		m_racfSettings = racfSettings;
	}

	public LTPASettings getLtpaSettings() {
		return m_ltpaSettings;
	}

	public void setLtpaSettings(LTPASettings ltpaSettings) {
		m_ltpaSettings = ltpaSettings;
	}

	/**
	 * Saves the name, the type and the settings of that type.
	 */
	public void saveState(Config config) {
		// A null name writes no key, so the key is left absent in the config.
		if (m_name != null) {
			config.set(NAME, m_name);
		}
		config.set(TYPE, m_type.name());
		// Only the settings of the type in use are written; the other kinds held by this object
		// are not saved.
		switch (m_type) {
			case USER:
				m_userSettings.saveState(config);
				break;
			case CERTIFICATE:
				m_certificateSettings.saveState(config);
				break;
			case SSH:
				m_sshSettings.saveState(config);
				break;
			case RACF:
				m_racfSettings.saveState(config);
				break;
			case LTPA:
				m_ltpaSettings.saveState(config);
				break;
			default:
				break;
		}
	}

	public void restoreState(Config config) {
		m_name = config.getString(NAME, null);
		// The type is stored by its enum name (for example "SSH"), so renaming a constant changes
		// what old configs mean. A stored name that matches no constant makes valueOf throw
		// IllegalArgumentException.
		m_type = IdentityType.valueOf(config.getString(TYPE, IdentityType.USER.name()));
		// Every kind restores from the same config, not just the saved type, so the kinds
		// saveState did not write take whatever their restoreState reads for absent keys.
		m_userSettings.restoreState(config);
		m_certificateSettings.restoreState(config);
		m_sshSettings.restoreState(config);
		m_racfSettings.restoreState(config);
		m_ltpaSettings.restoreState(config);
	}

	@Override
	public String toString() {
		return m_name == null ? "" : m_name;
	}
}
