/*
 * Holds how SSL trust is set up for a server connection, as a trust mode, trust store path and
 * trust store password, and moves these to and from a Config under three keys. fromConfig reads
 * the mode with a default and decrypts the stored password, and saveState writes the values back
 * with the password encrypted. All fields are final. Equality and the hash cover the mode, path
 * and password but not the source RTCPSSLConfiguration.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.config.Config;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectServerSslSettings {

	public enum TrustMode { TRUST_ALL, INBUILT_CA, TRUST_STORE }

	/**
	 * Config key names; changing them stops existing saved configurations from being read back.
	 */
	private static final String TRUST_STORE_PASSWORD = "trustStorePassword";
	private static final String TRUST_STORE_PATH = "trustStorePath";
	private static final String TRUST_SOURCE = "trustSource";

	private final TrustMode trustMode;
	private final String trustStorePath;
	private final String trustStorePassword;
	/**
	 * Set only through the four-argument constructor; fromConfig leaves it null.
	 */
	private final RTCPSSLConfiguration sourceConfiguration;

	public ProjectServerSslSettings(TrustMode trustMode, String trustStorePath, String trustStorePassword) {
		this(trustMode, trustStorePath, trustStorePassword, null);
	}

	public ProjectServerSslSettings(TrustMode trustMode, String trustStorePath, String trustStorePassword, RTCPSSLConfiguration sourceConfiguration) {

		this.trustMode = trustMode;
		this.trustStorePath = trustStorePath;
		this.trustStorePassword = trustStorePassword;
		this.sourceConfiguration = sourceConfiguration;
	}

	public static ProjectServerSslSettings fromConfig(Config config, TrustMode defaultTrust) {

		// The mode falls back to defaultTrust, or to TRUST_ALL when defaultTrust is null.
		TrustMode mode = config.getEnum(TrustMode.class, TRUST_SOURCE, (defaultTrust != null? defaultTrust: TrustMode.TRUST_ALL));
		String trustStorePath = config.getString(TRUST_STORE_PATH);

		String password = null;
		// A password that fails to decrypt is logged and left null, and the settings are still
		// returned with their mode and path.
		if (config.getString(TRUST_STORE_PASSWORD) != null) {
			try {
				password = Password.decrypt(config.getString(TRUST_STORE_PASSWORD));
			} catch (InvalidPasswordException | UnknownAlgorithmException e) {
				Logger.getLogger(ServerSettings.class.getName()).log(Level.WARNING, null, e);
			}
		}

		return new ProjectServerSslSettings(mode, trustStorePath, password);
	}

	public RTCPSSLConfiguration getSourceConfiguation() {
		return this.sourceConfiguration;
	}

	/**
	 * The password key is written only when a password is present, so a null password leaves any
	 * value already in the config unchanged.
	 */
	public void saveState(Config config) {
		config.set(TRUST_SOURCE, getTrustMode());
		config.set(TRUST_STORE_PATH, getTrustStorePath());

		if (getTrustStorePassword() != null) {
			config.set(TRUST_STORE_PASSWORD, Password.encrypt(new String(getTrustStorePassword())));
		}
	}

	public TrustMode getTrustMode() {
		return trustMode;
	}

	public String getTrustStorePath() {
		return trustStorePath;
	}

	public String getTrustStorePassword() {
		return trustStorePassword;
	}

	/**
	 * Uses the same three fields as equals, so equal settings hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((trustMode == null) ? 0 : trustMode.hashCode());
		result = prime * result + ((trustStorePassword == null) ? 0 : trustStorePassword.hashCode());
		result = prime * result + ((trustStorePath == null) ? 0 : trustStorePath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProjectServerSslSettings other = (ProjectServerSslSettings) obj;
		if (trustMode != other.trustMode)
			return false;
		if (trustStorePassword == null) {
			if (other.trustStorePassword != null)
				return false;
		} else if (!trustStorePassword.equals(other.trustStorePassword))
			return false;
		if (trustStorePath == null) {
			if (other.trustStorePath != null)
				return false;
		} else if (!trustStorePath.equals(other.trustStorePath))
			return false;
		return true;
	}


}
