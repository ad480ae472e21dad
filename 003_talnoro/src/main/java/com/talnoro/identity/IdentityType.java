package com.talnoro.identity;

/**
 * The kinds of credential an identity holds.
 */
public enum IdentityType {
	USER("User"), CERTIFICATE("Certificate"), SSH("SSH"), RACF("RACF"), LTPA("LTPA");

	private final String m_displayName;

	private IdentityType(String displayName) {
		m_displayName = displayName;
	}

	@Override
	public String toString() {
		return m_displayName;
	}
}
