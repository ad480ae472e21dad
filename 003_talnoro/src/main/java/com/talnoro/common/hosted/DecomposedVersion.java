package com.talnoro.common.hosted;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotted version number ("10.2.3.1") split into its numeric parts, for comparison. Missing
 * parts count as 0, and a part that is not a number counts by its leading digits; a null or empty
 * version is 0.
 */
public final class DecomposedVersion {

	private final List<Integer> m_parts = new ArrayList<Integer>();

	public DecomposedVersion(final String version) {
		if (version != null) {
			for (final String part : version.trim().split("\\.")) { //$NON-NLS-1$
				int digits = 0;
				while (digits < part.length() && Character.isDigit(part.charAt(digits))) {
					digits++;
				}
				m_parts.add(digits == 0 ? 0 : Integer.parseInt(part.substring(0, Math.min(digits, 9))));
			}
		}
	}

	public boolean isNewerThan(final DecomposedVersion other) {
		final int size = Math.max(m_parts.size(), other.m_parts.size());
		for (int i = 0; i < size; i++) {
			final int mine = part(i);
			final int theirs = other.part(i);
			if (mine != theirs) {
				return mine > theirs;
			}
		}
		return false;
	}

	private int part(final int i) {
		return i < m_parts.size() ? m_parts.get(i) : 0;
	}
}
