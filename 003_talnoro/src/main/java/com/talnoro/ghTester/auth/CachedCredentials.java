/*
 * A mutable holder pairing an access token with logon parameters. Both start null and are returned
 * exactly as last set, with no synchronisation.
 */
package com.talnoro.ghTester.auth;

import com.talnoro.ghTester.project.core.ProjectLogonParameters;

public class CachedCredentials {

	private String accessToken;
	private ProjectLogonParameters logonParms;

	/**
	 * gets the cached logon parameters
	 */
	public ProjectLogonParameters getLogonParameters() {
		return logonParms;
	}

	/**
	 * Replaces the cached logon parameters
	 */
	public void setLogonParameters(ProjectLogonParameters plp) {
		logonParms = plp;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

}
