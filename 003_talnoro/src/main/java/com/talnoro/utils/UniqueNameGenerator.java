package com.talnoro.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Makes names unique by adding an index: "name", then "name(1)", "name(2)"...
 */
public class UniqueNameGenerator {

	private final Set<String> m_used = new HashSet<String>();
	private final String m_open;
	private final String m_close;

	private UniqueNameGenerator(final String open, final String close) {
		m_open = open;
		m_close = close;
	}

	/** A generator that has given no name yet; indexes go between {@code open} and {@code close}. */
	public static UniqueNameGenerator createEmpty(final char open, final char close) {
		return new UniqueNameGenerator(String.valueOf(open), String.valueOf(close));
	}

	/** A name that this generator has not given before, which it then records. */
	public synchronized String generateIndexed(final String name) {
		final String ret = generateIndexed(name, m_used, "", m_open, m_close);
		m_used.add(ret);
		return ret;
	}

	/** The name, or the name with the first index from 1 that is not in {@code existing}. */
	public static String generateIndexed(final String name, final Collection<String> existing) {
		return generateIndexed(name, existing, '(', ')');
	}

	public static String generateIndexed(final String name, final Collection<String> existing, final char open, final char close) {
		return generateIndexed(name, existing, "", String.valueOf(open), String.valueOf(close));
	}

	/**
	 * The name when {@code existing} does not hold it, else name + separator + open + index +
	 * close with the first index from 1 that makes a name not held.
	 */
	public static String generateIndexed(final String name, final Collection<String> existing, final String separator, final String open, final String close) {
		if (!existing.contains(name)) {
			return name;
		}
		for (int i = 1;; i++) {
			final String candidate = name + separator + open + i + close;
			if (!existing.contains(candidate)) {
				return candidate;
			}
		}
	}
}
