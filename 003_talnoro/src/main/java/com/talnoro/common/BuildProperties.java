package com.talnoro.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The properties of the build that made this copy of the product (version parts major, minor,
 * point and release, buildID, buildLabel, buildDate), read once from build.properties beside
 * this class.
 */
public final class BuildProperties {

	private static final String RESOURCE = "build.properties"; //$NON-NLS-1$

	private static final Properties PROPERTIES = load();

	private BuildProperties() {
	}

	/**
	 * @return the value of the property, or null when the build did not set it
	 */
	public static String getProperty(final String name) {
		final String value = PROPERTIES.getProperty(name);
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	private static Properties load() {
		final Properties properties = new Properties();
		try (InputStream in = BuildProperties.class.getResourceAsStream(RESOURCE)) {
			if (in != null) {
				properties.load(in);
			}
		} catch (final IOException e) {
			Logger.getLogger(BuildProperties.class.getName()).log(Level.WARNING, "Cannot read " + RESOURCE, e); //$NON-NLS-1$
		}
		return properties;
	}
}
