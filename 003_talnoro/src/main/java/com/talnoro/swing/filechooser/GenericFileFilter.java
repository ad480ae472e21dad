package com.talnoro.swing.filechooser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A chooser filter by file extension: it shows directories and the files with one of its
 * extensions (given with or without the dot, matched in any letter case).
 */
public class GenericFileFilter extends FileFilter {

	private final List<String> m_extensions = new ArrayList<String>();
	private final String m_description;

	public GenericFileFilter(final String extension, final String description) {
		this(Collections.singletonList(extension), Collections.singletonList(description));
	}

	/** @param descriptions the descriptions, joined with commas into the filter's description */
	public GenericFileFilter(final List<String> extensions, final List<String> descriptions) {
		for (final String e : extensions) {
			m_extensions.add((e.startsWith(".") ? e : "." + e).toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		m_description = String.join(", ", descriptions); //$NON-NLS-1$
	}

	@Override
	public boolean accept(final File f) {
		if (f.isDirectory()) {
			return true;
		}
		final String name = f.getName().toLowerCase(Locale.ENGLISH);
		for (final String e : m_extensions) {
			if (name.endsWith(e)) {
				return true;
			}
		}
		return false;
	}

	/** @return the first extension, with its dot */
	public String getExtension() {
		return m_extensions.isEmpty() ? "" : m_extensions.get(0); //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		return m_description;
	}
}
