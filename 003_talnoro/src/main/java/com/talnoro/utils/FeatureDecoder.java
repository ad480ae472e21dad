package com.talnoro.utils;

/**
 * Decodes a feature key (system property "greenhat.features.key"), which lifts stub
 * restrictions. This build holds no key format: every key is refused with an error, so the
 * restrictions stay in force.
 */
public class FeatureDecoder {

	private final String m_error;

	public FeatureDecoder(final String key) {
		m_error = key == null || key.trim().isEmpty() ? "the feature key is empty" : "the feature key is not recognised";
	}

	/** Why the key could not be decoded, or null when it could. */
	public String getErrorString() {
		return m_error;
	}

	/** The value of the feature with that code in a decoded key, or null. */
	public String getExtendedFeature(final String code) {
		return null;
	}
}
