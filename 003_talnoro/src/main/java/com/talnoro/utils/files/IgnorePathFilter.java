package com.talnoro.utils.files;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.talnoro.preferences.PreferenceManager;

/**
 * Leaves out the paths that match the user's ignore pattern (preference "ignore.preference",
 * such as source-control folders).
 */
public class IgnorePathFilter implements FileFilter {

	private static final String PREFERENCE = "ignore.preference";

	private static volatile Pattern s_ignore = read();

	private static Pattern read() {
		final String regex = PreferenceManager.getInstance().getValue(PREFERENCE);
		if (regex == null || regex.isEmpty()) {
			return null;
		}
		try {
			return Pattern.compile(regex);
		} catch (final PatternSyntaxException e) {
			return null;
		}
	}

	/** Reads the pattern again, after the preference has changed. */
	public static void renewIgnoreRegex() {
		s_ignore = read();
	}

	@Override
	public boolean accept(final File file) {
		final Pattern p = s_ignore;
		return p == null || !p.matcher(file.getPath()).matches();
	}
}
