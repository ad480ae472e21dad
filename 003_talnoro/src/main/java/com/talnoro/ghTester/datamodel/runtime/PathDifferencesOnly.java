package com.talnoro.ghTester.datamodel.runtime;

import org.apache.commons.lang.StringUtils;

/**
 * Utility that concatenates a path to a prefix and suffix
 * blanking out the common ancestor shared with the last path.
 */
class PathDifferencesOnly {
	private String lastPrefix = null;
	private String lastPath = null;

	public String hideCommonAncestor(String prefix, String path, String suffix) {
		if (prefix == null) {
			throw new NullPointerException("prefix can not be null");
		}

		// A null path resets the state, so the next call prints its path in full, and returns the
		// prefix without the suffix.
		if (path == null) {
			lastPrefix = null;
			lastPath = null;
			return prefix;
		}

		// A new prefix restarts the comparison and prints the path in full.
		if (!StringUtils.equals(lastPrefix, prefix)) {
			lastPrefix = prefix;
			lastPath = path;
			return prefix + path + suffix;
		}

		final StringBuilder sb = new StringBuilder(prefix.length() + path.length() + suffix.length());
		sb.append(prefix);
		sb.append(path);
		sb.append(suffix);

		int difference = StringUtils.indexOfDifference(path, lastPath);
		// Identical paths: treat the whole path as shared.
		if (difference == -1) {
			difference = path.length();
		}

		/*
		 * blank out up to the last separator preceding the difference
		 */
		if (--difference > 0) {
			// Example: prefix "P:", last "a/b/c", path "a/b/d": the difference is 4, the last '/'
			// before index 3 is at 3, blanks = 1+3+2 = 6, so the result is "      d".
			final int blanks = 1 + lastPath.lastIndexOf('/', difference) + prefix.length();
			for (int i = 0; i < blanks; ++i) {
				sb.setCharAt(i, ' ');
			}
		}

		lastPrefix = prefix;
		lastPath = path;
		return sb.toString();
	}
}
