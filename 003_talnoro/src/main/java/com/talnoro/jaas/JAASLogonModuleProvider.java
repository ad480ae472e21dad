package com.talnoro.jaas;

/**
 * Names the JAAS login configurations the program logs on with.
 */
public final class JAASLogonModuleProvider {

	private JAASLogonModuleProvider() {
	}

	/**
	 * @return the login configuration that signs on with the operating system's Kerberos
	 *         credentials; the system property {@code com.talnoro.jaas.sso} overrides it
	 */
	public static String getSingleSignOnName() {
		return System.getProperty("com.talnoro.jaas.sso", "com.sun.security.jgss.krb5.initiate");
	}
}
