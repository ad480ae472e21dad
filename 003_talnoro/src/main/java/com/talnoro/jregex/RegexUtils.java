package com.talnoro.jregex;

import java.util.ArrayList;
import java.util.List;

import jregex.Pattern;

/**
 * Helpers for jregex patterns, whose named groups are written "({name}...)".
 */
public final class RegexUtils {

	private RegexUtils() {
	}

	/**
	 * @return the pattern of the regex, or null for a null or empty one
	 */
	public static Pattern asPattern(String regex) {
		if (regex == null || regex.isEmpty()) {
			return null;
		}
		return new Pattern(regex);
	}

	/**
	 * @return the names of the named groups of the regex, in the order they open
	 */
	public static String[] getGroupNames(String regex) {
		List<String> names = new ArrayList<String>();
		boolean inClass = false;
		for (int i = 0; i < regex.length(); i++) {
			char c = regex.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == '[') {
				inClass = true;
			} else if (c == ']') {
				inClass = false;
			} else if (c == '(' && !inClass && i + 1 < regex.length() && regex.charAt(i + 1) == '{') {
				int end = regex.indexOf('}', i + 2);
				if (end > i + 2) {
					names.add(regex.substring(i + 2, end));
					i = end;
				}
			}
		}
		return names.toArray(new String[0]);
	}

	/**
	 * @return a regex that matches exactly the text: its special characters are escaped
	 */
	public static String getLiteral(String text) {
		StringBuilder b = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ("\\^$.|?*+()[]{}/-".indexOf(c) >= 0) {
				b.append('\\');
			}
			b.append(c);
		}
		return b.toString();
	}
}
