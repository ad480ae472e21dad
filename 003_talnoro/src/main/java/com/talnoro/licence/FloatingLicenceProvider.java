/*
 * Keeps one FloatingLicence for each feature name, created on first request. Callers for the same
 * feature share one instance, so its held state and pending delayed release are shared across the
 * process.
 */
package com.talnoro.licence;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one {@link FloatingLicence} a feature for this process.
 */
public final class FloatingLicenceProvider {

	private static final FloatingLicenceProvider INSTANCE = new FloatingLicenceProvider();

	private final Map<String, FloatingLicence> licences = new HashMap<String, FloatingLicence>();

	private FloatingLicenceProvider() {
	}

	public static FloatingLicenceProvider getFloatingLicenceProvider() {
		return INSTANCE;
	}

	/**
	 * Synchronized so that two callers asking for a new feature at once cannot create two
	 * licences.
	 */
	public synchronized FloatingLicence forFeature(String feature) {
		FloatingLicence licence = licences.get(feature);
		if (licence == null) {
			licence = new FloatingLicence(feature);
			licences.put(feature, licence);
		}
		return licence;
	}
}
