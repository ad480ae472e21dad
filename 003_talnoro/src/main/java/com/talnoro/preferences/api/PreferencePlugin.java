package com.talnoro.preferences.api;

/**
 * An A3 extension that declares a preference and its default value. {@link
 * com.talnoro.preferences.PreferenceManager} answers with the default while the user has set no
 * value of their own.
 */
public class PreferencePlugin {

	/** The A3 extension point that preference declarations are registered under. */
	public static final Class<PreferencePlugin> EXTENSION_POINT_ID = PreferencePlugin.class;

	private final String m_key;
	private final String m_defaultValue;

	public PreferencePlugin(final String key, final String defaultValue) {
		m_key = key;
		m_defaultValue = defaultValue;
	}

	public String getKey() {
		return m_key;
	}

	public String getDefaultValue() {
		return m_defaultValue;
	}
}
