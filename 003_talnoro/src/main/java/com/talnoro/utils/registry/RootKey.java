package com.talnoro.utils.registry;

/**
 * The root keys of the Windows registry.
 */
public enum RootKey {
	HKEY_CLASSES_ROOT("HKCR"), HKEY_CURRENT_USER("HKCU"), HKEY_LOCAL_MACHINE("HKLM"), HKEY_USERS("HKU"), HKEY_CURRENT_CONFIG("HKCC");

	private final String m_shortName;

	RootKey(final String shortName) {
		m_shortName = shortName;
	}

	/** The short name that the "reg" command takes. */
	String getShortName() {
		return m_shortName;
	}
}
