/*
 * Holds the settings of one RQM connection in mutable fields with plain getters and setters; only
 * the provider and the UUID are fixed at construction. clone() copies all fields shallowly, so a
 * copy shares the provider and UUID with its source but can then be edited on its own.
 */
package com.talnoro.ghtester.rqm.qmintegration.internal;

import com.talnoro.ghTester.qualitymanagement.QMIntegration;
import com.talnoro.ghtester.rqm.common.RQMConnection;

import java.util.UUID;

/**
 * An integration with an RQM server: where it is, which project, and how to log in. The UUID ties the stored
 * settings to the credentials kept in the workspace preferences.
 */
public class RQMIntegration implements QMIntegration {

	private final RQMIntegrationProvider provider;
	private final UUID uuid;
	private String name;
	private String uri;
	private String project;
	private String username;
	/**
	 * Stored exactly as given; this class applies no encoding to it.
	 */
	private String password;
	private boolean useKerberos;
	private String kerberosConfigPath;
	/**
	 * BASIC unless set. Nothing here keeps authType consistent with useKerberos; the two fields
	 * are stored independently.
	 */
	private RQMConnection.AuthType authType = RQMConnection.AuthType.BASIC;
	private String smartCardAlias;
	private String sslKeystorePath;
	private String sslKeystorePassword;

	public RQMIntegration(final RQMIntegrationProvider provider, final UUID uuid) {
		this.provider = provider;
		this.uuid = uuid;
	}

	@Override
	public RQMIntegrationProvider getProvider() {
		return provider;
	}

	@Override
	public UUID getUUID() {
		return uuid;
	}

	/**
	 * Object.clone copies each field one to one and throws CloneNotSupportedException unless
	 * Cloneable is in the type's hierarchy.
	 */
	@Override
	public RQMIntegration clone() throws CloneNotSupportedException {
		return (RQMIntegration) super.clone();
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getURI() {
		return uri;
	}

	public void setUri(final String uri) {
		this.uri = uri;
	}

	public String getProject() {
		return project;
	}

	public void setProject(final String project) {
		this.project = project;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public boolean isUseKerberos() {
		return useKerberos;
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

	public RQMConnection.AuthType getAuthType() {
		return authType;
	}

	public void setAuthType(final RQMConnection.AuthType authType) {
		this.authType = authType;
	}

	public String getSmartCardAlias() {
		return smartCardAlias;
	}

	public void setSmartCardAlias(final String smartCardAlias) {
		this.smartCardAlias = smartCardAlias;
	}

	public String getSslKeystorePath() {
		return sslKeystorePath;
	}

	public void setSslKeystorePath(final String sslKeystorePath) {
		this.sslKeystorePath = sslKeystorePath;
	}

	public String getSslKeystorePassword() {
		return sslKeystorePassword;
	}

	public void setSslKeystorePassword(final String sslKeystorePassword) {
		this.sslKeystorePassword = sslKeystorePassword;
	}
}
