package com.talnoro.utils.files;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks for a localised file first in a subfolder named after the locale, then under a name
 * with the locale as suffix. For "home/index.html" in locale fr_CA: "home/fr_CA/index.html",
 * "home/index_fr_CA.html", "home/fr/index.html", "home/index_fr.html".
 */
public class SubdirectoryAndSuffixLocalisationStrategy implements LocalisationStrategy {

	private final String m_separator;
	private final Locale m_locale;

	/** For the default locale, with paths separated by {@code separator}. */
	public SubdirectoryAndSuffixLocalisationStrategy(final String separator) {
		this(separator, Locale.getDefault());
	}

	SubdirectoryAndSuffixLocalisationStrategy(final String separator, final Locale locale) {
		m_separator = separator;
		m_locale = locale;
	}

	@Override
	public Iterable<String> localisePath(final String path) {
		final List<String> suffixes = new ArrayList<String>();
		if (!m_locale.getCountry().isEmpty()) {
			suffixes.add(m_locale.getLanguage() + "_" + m_locale.getCountry());
		}
		if (!m_locale.getLanguage().isEmpty()) {
			suffixes.add(m_locale.getLanguage());
		}
		final int slash = path.lastIndexOf(m_separator);
		final String dir = slash < 0 ? "" : path.substring(0, slash + m_separator.length());
		final String name = slash < 0 ? path : path.substring(slash + m_separator.length());
		final int dot = name.lastIndexOf('.');
		final String base = dot > 0 ? name.substring(0, dot) : name;
		final String ext = dot > 0 ? name.substring(dot) : "";
		final List<String> ret = new ArrayList<String>();
		for (final String s : suffixes) {
			ret.add(dir + s + m_separator + name);
			ret.add(dir + base + "_" + s + ext);
		}
		return ret;
	}
}
