package com.talnoro.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files whose names match the include patterns and none of the exclude patterns (see
 * {@link ComplexWildcardPathProcessor}); folders are accepted only when asked for.
 */
public class WildcardFilenameFilter implements FileFilter {

	private final String m_includes;
	private final String m_excludes;
	private final boolean m_acceptDirectories;

	public WildcardFilenameFilter(final String includes, final String excludes, final boolean acceptDirectories) {
		m_includes = includes;
		m_excludes = excludes;
		m_acceptDirectories = acceptDirectories;
	}

	@Override
	public boolean accept(final File file) {
		if (file.isDirectory()) {
			return m_acceptDirectories;
		}
		boolean included = StringUtils.isBlankOrNull(m_includes);
		for (final String p : patterns(m_includes)) {
			included |= StringUtils.wildcardMatch(p, file.getName());
		}
		if (!included) {
			return false;
		}
		for (final String p : patterns(m_excludes)) {
			if (StringUtils.wildcardMatch(p, file.getName())) {
				return false;
			}
		}
		return true;
	}

	private static String[] patterns(final String list) {
		return list == null || list.trim().isEmpty() ? new String[0] : list.trim().split("\\s*[;,]\\s*");
	}
}
