/*
 * Holds the settings of one RQM connection as a mutable bean. getAuthType gives the effective
 * type: the one set, or else a type derived from the Kerberos flag. validate checks, by that
 * effective type, the settings it needs. clone is a field-by-field copy, and every field is a
 * String, boolean or enum, so a copy can be changed without touching the original.
 */
package com.talnoro.ghtester.rqm.common;

/**
 * The settings of a connection to an RQM server: its URL, the project, and how to authenticate.
 */
public class RQMConnection implements Cloneable {

	/**
	 * How the client authenticates to the server. The constant names are stored in settings and read back with valueOf.
	 */
	public enum AuthType {
		/**
		 * Any constant without its own case in validate falls to the default branch and is
		 * accepted with no settings checked.
		 */
		BASIC, KERBEROS, SMARTCARD, SSLCERT
	}

	private String url;
	private String user;
	private String password;
	private String project;
	private String projectAlias;
	/**
	 * Matters only while authType is null; it has no getter and is read only through getAuthType.
	 */
	private boolean useKerberos;
	private String kerberosConfigPath;
	/**
	 * Null means the type is derived from useKerberos.
	 */
	private AuthType authType;
	private String smartCardAlias;
	private String sslCertificatePath;
	private String sslCertificatePassword;

	public RQMConnection() {
	}

	/**
	 * The project alias is not a parameter and stays null.
	 */
	public RQMConnection(final String url, final String user, final String password, final String project,
			final boolean useKerberos, final String kerberosConfigPath, final AuthType authType, final String smartCardAlias,
			final String sslCertificatePath, final String sslCertificatePassword) {
		this.url = url;
		this.user = user;
		this.password = password;
		this.project = project;
		this.useKerberos = useKerberos;
		this.kerberosConfigPath = kerberosConfigPath;
		this.authType = authType;
		this.smartCardAlias = smartCardAlias;
		this.sslCertificatePath = sslCertificatePath;
		this.sslCertificatePassword = sslCertificatePassword;
	}

	/**
	 * The type set; where none was set, KERBEROS if the kerberos flag is on, else BASIC.
	 */
	public AuthType getAuthType() {
		if (authType != null) {
			return authType;
		}
		// For example, authType null with useKerberos true gives KERBEROS; an explicit SSLCERT
		// wins over the flag.
		return useKerberos ? AuthType.KERBEROS : AuthType.BASIC;
	}

	/**
	 * Checks that the settings that the authentication type needs are there.
	 * @throws RQMRuntimeException naming the first one missing
	 */
	public void validate() {
		// Checked first, so a missing URL is reported even when the type's own settings are also
		// missing.
		if (isBlank(url)) {
			throw new RQMRuntimeException("The RQM server URL is not set");
		}
		switch (getAuthType()) {
		case BASIC:
			// The user must be non-blank, but the password only non-null, so an empty password
			// passes.
			if (isBlank(user) || password == null) {
				throw new RQMRuntimeException("BASIC authentication needs a user name and a password");
			}
			break;
		case SMARTCARD:
			if (isBlank(smartCardAlias)) {
				throw new RQMRuntimeException("SMARTCARD authentication needs a certificate alias");
			}
			break;
		case SSLCERT:
			if (isBlank(sslCertificatePath)) {
				throw new RQMRuntimeException("SSLCERT authentication needs a keystore path");
			}
			break;
		// KERBEROS lands here and needs nothing beyond the URL; kerberosConfigPath is not checked.
		default:
			break;
		}
	}

	private static boolean isBlank(final String s) {
		// Whitespace-only values count as blank, e.g. "  ".
		return s == null || s.trim().isEmpty();
	}

	@Override
	public RQMConnection clone() {
		try {
			return (RQMConnection) super.clone();
		} catch (final CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(final String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public String getProject() {
		return project;
	}

	public void setProject(final String project) {
		this.project = project;
	}

	public String getProjectAlias() {
		return projectAlias;
	}

	public void setProjectAlias(final String projectAlias) {
		this.projectAlias = projectAlias;
	}

	public void setUseKerberos(final boolean useKerberos) {
		this.useKerberos = useKerberos;
	}

	public String getKerberosConfigPath() {
		return kerberosConfigPath;
	}

	public void setKerberosConfigPath(final String kerberosConfigPath) {
		this.kerberosConfigPath = kerberosConfigPath;
	}

	public void setAuthType(final AuthType authType) {
		this.authType = authType;
	}

	public String getSmartCardAlias() {
		return smartCardAlias;
	}

	public void setSmartCardAlias(final String smartCardAlias) {
		this.smartCardAlias = smartCardAlias;
	}

	public String getSslCertificatePath() {
		return sslCertificatePath;
	}

	public void setSslCertificatePath(final String sslCertificatePath) {
		this.sslCertificatePath = sslCertificatePath;
	}

	public String getSslCertificatePassword() {
		return sslCertificatePassword;
	}

	public void setSslCertificatePassword(final String sslCertificatePassword) {
		this.sslCertificatePassword = sslCertificatePassword;
	}
}
