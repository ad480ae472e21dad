package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Connection parameters for running a process either on the local machine
 * ({@link ConnectionType#LOCAL}) or on a remote machine via SSH
 * ({@link ConnectionType#SSH}).
 */
public class RemoteConnectionParameters {
	private static final String USER = "user";

	private static final String HOST = "host";

	private static final String PASSWORD = "password";

	private static final String CONNECTION_TYPE = "connectionType";

	private static final String WORKING_DIR = "workingDir";

	private static final String USER_TYPE = "userType";

	private static final String IDENTITY_CONFIG = "identityRef";

	public static enum UserType {
		TAGGED, IDENTITY
	}

	public static enum ConnectionType {
		/**
		 * The process should be started/stopped on the local machine. This type
		 * of execution requires no connection information.
		 */
		LOCAL,

		/**
		 * The process should be started/stopped on a remote machine. This
		 * requires further connection information.
		 */
		SSH
	}

	private String m_host;

	private String m_user;

	private final Password m_password;

	private ConnectionType m_connectionType;

	private String m_workingDirectory;

	private UserType m_remoteUserType = UserType.TAGGED;

	private ResourceReference m_identity = null;

	/**
	 * The password is built from its encrypted form here, so m_password is never null.
	 */
	private RemoteConnectionParameters(ConnectionType type, String host,
			UserType remoteUserType, String user, String encryptedPassword,
			ResourceReference identity, String workingDir) {
		m_remoteUserType = remoteUserType;
		m_identity = identity;
		m_connectionType = type;
		m_host = host;
		m_user = user;
		m_password = X_getPassword(encryptedPassword);
		m_workingDirectory = workingDir;
	}

	/**
	 * Returns an empty Password when the input is empty or cannot be decrypted. Decryption
	 * failures are logged at SEVERE and are never thrown to the caller.
	 */
	private static Password X_getPassword(String m_encryptedPassword) {
		Password password = null;
		if (!StringUtils.isEmpty(m_encryptedPassword)) {
			try {
				password = new Password(m_encryptedPassword);
			} catch (InvalidPasswordException ipe) {
				X_logThrowable(ipe);
			} catch (UnknownAlgorithmException uae) {
				X_logThrowable(uae);
			}
		}
		if (password == null) {
			password = new Password();
		}

		return password;
	}

	/**
	 * Creates a new {@link RemoteConnectionParameters} with defaults.
	 * 
	 * @return A new instance, never <code>null</code>.
	 */
	public static RemoteConnectionParameters create() {
		return new RemoteConnectionParameters(ConnectionType.LOCAL, "",
				UserType.TAGGED, "", "", null, "");
	}

	/**
	 * An unknown connection type name is logged as a warning and falls back to LOCAL.
	 */
	private static ConnectionType X_getConnectionType(String connectionType) {
		try {
			return ConnectionType.valueOf(connectionType);
		} catch (IllegalArgumentException iae) {
			Logger.getLogger(RemoteConnectionParameters.class.getName()).log(
					Level.WARNING, iae.getMessage(), iae);
			return ConnectionType.LOCAL;
		}
	}

	/**
	 * Creates a new {@link RemoteConnectionParameters} as populated by the
	 * given config.
	 * 
	 * @param config
	 *            The config to load the state from, not <code>null</code>.
	 * 
	 * @return A new instance, never <code>null</code>.
	 */
	public static RemoteConnectionParameters create(Config config) {
		String host = config.getString(HOST, "");
		String user = config.getString(USER, "");
		ConnectionType connectionType = X_getConnectionType(config.getString(
				CONNECTION_TYPE, ConnectionType.LOCAL.name()));
		String encryptedPassword = config.getString(PASSWORD, null);
		String workDir = config.getString(WORKING_DIR, "");
		// Unlike the connection type, an unrecognised user type name is not caught, so valueOf
		// throws IllegalArgumentException.
		UserType userType = UserType.valueOf(config.getString(USER_TYPE,
				UserType.TAGGED.toString()));

		ResourceReference ref = null;
		// The identity is read only from an "identityRef" child config. If that child is absent,
		// the identity stays null.
		Config child = config.getChild(IDENTITY_CONFIG);
		if (child != null) {
			ref = ResourceReference.create(child);
		}

		return new RemoteConnectionParameters(connectionType, host, userType,
				user, encryptedPassword, ref, workDir);
	}

	public ConnectionType getConnectionType() {
		return m_connectionType;
	}

	public void setConnectionType(ConnectionType type) {
		m_connectionType = type;
	}

	public String getHost() {
		return m_host;
	}

	public void setHost(String host) {
		m_host = host;
	}

	public String getUser() {
		return m_user;
	}

	public void setUser(String user) {
		m_user = user;
	}

	public String getPlaintextPassword() {
		return m_password.getPassword();
	}

	/**
	 * The stored password is changed only when the new value differs from the current plaintext.
	 */
	public void setPassword(String password) {
		if (!m_password.getPassword().equals(password)) {
			m_password.setPassword(password);
		}
	}

	public String getWorkingDirectory() {
		return m_workingDirectory;
	}

	public void setWorkingDirectory(String workingDirectory) {
		m_workingDirectory = workingDirectory;
	}

	/**
	 * 
	 * @param identity
	 *            The new identity, can be <code>null</code>.
	 */
	public void setIdentity(ResourceReference identity) {
		m_identity = identity;
	}

	public void setUserType(UserType remoteUserType) {
		// Null is mapped to TAGGED, so getUserType() never returns null after this setter.
		if (remoteUserType == null) {
			remoteUserType = UserType.TAGGED;
		}
		m_remoteUserType = remoteUserType;
	}

	/**
	 * 
	 * @return The current value, can be <code>null</code>.
	 */
	public ResourceReference getIdentity() {
		return m_identity;
	}

	public UserType getUserType() {
		return m_remoteUserType;
	}

	/**
	 * Stores the state of the instance in the provided config.
	 * 
	 * @param config
	 *            The config to update, not <code>null</code>.
	 */
	public void saveToConfig(Config config) {
		config.set(HOST, m_host);
		config.set(USER, m_user);
		config.set(CONNECTION_TYPE, m_connectionType.name());

		config.set(PASSWORD, m_password.getEncryptedPassword());

		config.set(WORKING_DIR, m_workingDirectory);

		config.set(USER_TYPE, m_remoteUserType.toString());
		// The identity child is written only when an identity is set. This matches create(Config),
		// which leaves the identity null when the child is missing.
		if (m_identity != null) {
			Config rr = config.createNew(IDENTITY_CONFIG);
			m_identity.saveState(rr);
			config.addChild(rr);
		}
	}

	private static void X_logThrowable(String message, Throwable e) {
		Logger.getLogger(RemoteConnectionParameters.class.getName()).log(
				Level.SEVERE, message, e);
	}

	private static void X_logThrowable(Throwable e) {
		X_logThrowable(e.getMessage(), e);
	}
}
