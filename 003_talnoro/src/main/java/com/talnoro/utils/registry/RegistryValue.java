package com.talnoro.utils.registry;

/**
 * A named value of a registry key: a String (REG_SZ) or an Integer (REG_DWORD). The empty name
 * is the key's default value.
 */
public class RegistryValue {

	private final String m_name;
	private final Object m_data;

	public RegistryValue(final String name, final Object data) {
		m_name = name;
		m_data = data;
	}

	public String getName() {
		return m_name;
	}

	public Object getData() {
		return m_data;
	}

	/** The data as text; null when there is none. */
	public String getStringData() {
		return m_data == null ? null : m_data.toString();
	}
}
