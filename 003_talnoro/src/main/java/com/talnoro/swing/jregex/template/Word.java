package com.talnoro.swing.jregex.template;

/**
 * Turns a piece of text into a regular expression that matches it: word characters stand as
 * they are, every run of white space matches any run of white space, and every other character
 * is escaped.
 */
public class Word implements Resolve<CharSequence, String> {

	@Override
	public String forward(final CharSequence text) {
		final StringBuilder regex = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			final char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
					i++;
				}
				regex.append("\\s+");
				continue;
			}
			if (!Character.isLetterOrDigit(c) && c != '_') {
				regex.append('\\');
			}
			regex.append(c);
			i++;
		}
		return regex.toString();
	}
}
