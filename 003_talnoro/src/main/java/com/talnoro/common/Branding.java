package com.talnoro.common;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Replaces the product and component names in texts with those of the product's brand. The pairs
 * (a name as written in the code or a feed = the name to show) are read once from the resource
 * branding.properties beside this class; without it, or for names it does not list, texts stay
 * as they are.
 */
public final class Branding {

	private static final String RESOURCE = "branding.properties"; //$NON-NLS-1$

	private static final List<String[]> REPLACEMENTS = load();

	private Branding() {
	}

	/**
	 * @return the text with every listed name replaced, or null for null
	 */
	public static String brandString(final String text) {
		if (text == null) {
			return null;
		}
		String ret = text;
		for (final String[] replacement : REPLACEMENTS) {
			ret = ret.replace(replacement[0], replacement[1]);
		}
		return ret;
	}

	/**
	 * Brands the texts held in the public, static, non-final String fields of the class.
	 */
	public static void brand(final Class<?> type) {
		for (final Field field : type.getDeclaredFields()) {
			final int modifiers = field.getModifiers();
			if (field.getType() == String.class && Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && !Modifier.isFinal(modifiers)) {
				try {
					field.set(null, brandString((String) field.get(null)));
				} catch (final IllegalAccessException e) {
					// public fields: not reached
				}
			}
		}
	}

	private static List<String[]> load() {
		final List<String[]> ret = new ArrayList<String[]>();
		final Properties properties = new Properties();
		try (InputStream in = Branding.class.getResourceAsStream(RESOURCE)) {
			if (in != null) {
				properties.load(in);
			}
		} catch (final IOException e) {
			Logger.getLogger(Branding.class.getName()).log(Level.WARNING, "Cannot read " + RESOURCE, e); //$NON-NLS-1$
		}
		for (final String name : properties.stringPropertyNames()) {
			if (!name.isEmpty()) {
				ret.add(new String[] { name, properties.getProperty(name) });
			}
		}
		// Longer names first, so that a name is not cut by a shorter one it contains.
		ret.sort((a, b) -> b[0].length() - a[0].length());
		return ret;
	}
}
