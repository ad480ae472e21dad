package com.talnoro.utils;

import java.util.ArrayList;
import java.util.List;

import com.talnoro.swing.filechooser.IWildcardPathProcessor;

/**
 * Accepts names that match one of the include patterns and none of the exclude patterns. Each
 * argument is a list of wildcard patterns ('*', '?') separated by ';' or ','; an empty include
 * list includes everything.
 */
public class ComplexWildcardPathProcessor implements IWildcardPathProcessor {

	private final List<String> m_includes;
	private final List<String> m_excludes;

	public ComplexWildcardPathProcessor(final String includes, final String excludes) {
		m_includes = split(includes);
		m_excludes = split(excludes);
	}

	private static List<String> split(final String patterns) {
		final List<String> ret = new ArrayList<String>();
		if (patterns != null) {
			for (final String p : patterns.split("[;,]")) {
				if (!p.trim().isEmpty()) {
					ret.add(p.trim());
				}
			}
		}
		return ret;
	}

	@Override
	public boolean accept(final String name) {
		boolean included = m_includes.isEmpty();
		for (final String p : m_includes) {
			if (StringUtils.wildcardMatch(p, name)) {
				included = true;
				break;
			}
		}
		if (!included) {
			return false;
		}
		for (final String p : m_excludes) {
			if (StringUtils.wildcardMatch(p, name)) {
				return false;
			}
		}
		return true;
	}
}
