/*
 * Holds a project's security settings: the permissions factory ID, directory host and port, an
 * auto-login flag, a password hash, and the Active Directory trust mode with its trust store path
 * and password. restoreState fills every field from a Config, using defaults for absent keys, and
 * saveToConfig writes the same keys back. The trust store password is encrypted on save and
 * decrypted on restore. DEFAULT_HOST is computed once, from the LOGONSERVER environment variable,
 * when the class loads.
 */
package com.talnoro.ghTester.project;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.utils.password.PasswordHasher;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Reads/writes properties, relevant to security, in the current project
 */
public class PermissionsSettings
{
	/**
	 * Example: LOGONSERVER "\\SRV" gives "SRV". A value of just "\\" is kept as is because of the
	 * length check, and an unset or blank variable gives "".
	 */
	public static final String DEFAULT_HOST;
	static
	{
		String logonServer = System.getenv("LOGONSERVER");
		try
		{
			if (StringUtils.isNotBlank(logonServer))
			{
				if (logonServer.startsWith("\\\\") && logonServer.length() > 2)
				{
					logonServer = logonServer.substring(2);
				}

			}
			else
			{
				logonServer = "";
			}
		}
		catch (Exception ex)
		{
			// Any exception while reading the variable is logged, and the default host falls back
			// to "".
			Logger.getLogger(PermissionsSettings.class.getName()).log(Level.WARNING, "Failed to set default logon server", ex);
			logonServer = "";
		}
		DEFAULT_HOST = logonServer;
	}

	/**
	 * Stored as the factory ID when restoreState finds none; isNotPermissioned compares against
	 * it.
	 */
	public static final String NO_LDAP_FACTORY_ID = "ldap.permissions.factory.none";
	public static final String RTCP_FACTORY_ID = "rtcp.permissions.factory.none";

	private static final String PERM_FACTORY_ID = "permFactId";
	private static final String HOST = "host";
	private static final String PORT = "port";
	private static final String AUTO_LOGIN = "autoLogin";
	private static final String PASSWORD_HASH = "pswd";

	private String m_ldapPermissionsFactoryId;
	private String m_host;
	private String m_port;
	private boolean m_attemptAutoLogin;
	private String m_passwordHash;
	public enum ActiveDirectoryTrustMode {
		TRUST_ALL,
		TRUST_STORE,
		NONE
	};

	private ActiveDirectoryTrustMode trustMode;

	private static final String ACTIVE_DIRECTORY_TRUST_STORE_PASSWORD = "ADtrustStorePassword";
	private static final String ACTIVE_DIRECTORY_TRUST_STORE_PATH = "ADtrustStorePath";
	private static final String ACTIVE_DIRECTORY_TRUST_SOURCE = "ADtrustSource";

	private String trustStorePath;
	private String trustStorePassword;


	{
		// Defaults that hold before restoreState runs; restoreState overwrites all three.
		trustMode = ActiveDirectoryTrustMode.NONE;
		trustStorePath = "";
		trustStorePassword = "";
	}

	public String getLdapPermissionsFactoryId()
	{
		return m_ldapPermissionsFactoryId;
	}

	public void setLdapPermissionsFactoryId(String permissionsFactoryId)
	{
		m_ldapPermissionsFactoryId = permissionsFactoryId;
	}

	public String getHost()
	{
		return m_host;
	}

	public void setHost(String host)
	{
		m_host = host;
	}

	public String getPort()
	{
		return m_port;
	}

	public void setPort(String port)
	{
		m_port = port;
	}

	public boolean isAttemptAutoLogin()
	{
		return m_attemptAutoLogin;
	}

	public void setAttemptAutoLogin(boolean autoLogin)
	{
		m_attemptAutoLogin = autoLogin;
	}

	public String getPasswordHash()
	{
		return m_passwordHash;
	}

	public void setPasswordHash(String hash)
	{
		m_passwordHash = hash;
	}

	public ActiveDirectoryTrustMode getActiveDirectoryTrustMode() {
		return trustMode;
	}

	public void setActiveDirectoryTrustMode(ActiveDirectoryTrustMode mode) {
		this.trustMode = mode;
	}

	public String getTrustStorePath() {
		return trustStorePath;
	}

	public void setTrustStorePath(final String path) {
		this.trustStorePath = path;
	}

	public String getTrustStorePassword() {
		return trustStorePassword;
	}

	public void setTrustStorePassword(final String password) {
		this.trustStorePassword = password;
	}

	public void saveToConfig (Config config)
	{
		config.set(PERM_FACTORY_ID, m_ldapPermissionsFactoryId);
		config.set(HOST, m_host);
		config.set(PORT, m_port);
		config.set(AUTO_LOGIN, m_attemptAutoLogin);
		config.set(PASSWORD_HASH, m_passwordHash);

		// The mode is written as the enum value and read back with getEnum in restoreState.
		config.set(ACTIVE_DIRECTORY_TRUST_SOURCE, trustMode);
		config.set(ACTIVE_DIRECTORY_TRUST_STORE_PATH, trustStorePath);
		// Only the trust store password is encrypted; m_passwordHash is written as given.
		config.set(ACTIVE_DIRECTORY_TRUST_STORE_PASSWORD, Password.encrypt(trustStorePassword));
	}

	public void restoreState(Config config)
	{
		// if null, create an empty config
		// to ensure that we set all defaults
		// if fields are absent.
		if (config == null)
		{
			config = new SimpleXMLConfig();
		}
		// Every setter below runs whether or not its key exists, so restoring also resets any
		// field left over from an earlier state.
		setLdapPermissionsFactoryId(config.getString(PERM_FACTORY_ID, NO_LDAP_FACTORY_ID));
		setHost(config.getString(HOST, DEFAULT_HOST));
		// The port is kept as text and defaults to "389".
		setPort(config.getString(PORT, "389"));
		setAttemptAutoLogin(config.getBoolean(AUTO_LOGIN, true));
		// A missing hash defaults to the hash of an empty password.
		setPasswordHash(config.getString(PASSWORD_HASH, PasswordHasher.getHash(new char[]{})));

		trustMode = config.getEnum(ActiveDirectoryTrustMode.class, ACTIVE_DIRECTORY_TRUST_SOURCE, ActiveDirectoryTrustMode.NONE);
		setTrustStorePath(config.getString(ACTIVE_DIRECTORY_TRUST_STORE_PATH, ""));

		// Read without a default so a missing key can be told apart from a stored value. A missing
		// key gives "", while a stored value that fails to decrypt gives null and logs a warning.
		final String encryptedPassword = config.getString(ACTIVE_DIRECTORY_TRUST_STORE_PASSWORD);
		if (encryptedPassword != null) {
			String decryptedPassword;
			try {
				decryptedPassword = Password.decrypt(encryptedPassword);
			} catch (final InvalidPasswordException | UnknownAlgorithmException e) {
				decryptedPassword = null;
				Logger.getLogger(PermissionsSettings.class.getName()).log(Level.WARNING, null, e);
			}
			setTrustStorePassword(decryptedPassword);
		} else {
			setTrustStorePassword("");
		}
	}

	/**
	 * True only when the factory ID equals NO_LDAP_FACTORY_ID, which includes after restoring a
	 * config that has no factory key.
	 */
	public boolean isNotPermissioned()
	{
		return NO_LDAP_FACTORY_ID.equals(m_ldapPermissionsFactoryId);
	}

	public boolean isPermissionedByRTCP()
	{
		return RTCP_FACTORY_ID.equals(m_ldapPermissionsFactoryId);
	}
}
