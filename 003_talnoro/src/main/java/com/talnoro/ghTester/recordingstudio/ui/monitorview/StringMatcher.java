package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.matchers.Matcher;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.StringMatcherEditor.MatchType;

import java.util.regex.Pattern;

/**
 * A matcher which returns a match when an object matches a regular expression.
 * 
 */
final class StringMatcher implements Matcher<Object> {
	
	private final String 		str;
	private final MatchType		type;
	private final Pattern compiledExpresion;
	private boolean 			enabled;

	/**
	 * @param str
	 *            the string to compile into a regular expression and use to
	 *            match objects with the matches method
	 */
	StringMatcher(String str) {
		this(str, MatchType.Include, true);
	}

	/**
	 * @param str
	 *            the string to compile into a regular expression and use to
	 *            match objects with the matches method
	 * @param type
	 *            controls the exclusivity of this matcher
	 * @param enabled
	 *            whether this matcher is enabled
	 */
	StringMatcher(String str, MatchType type, boolean enabled) {
		// Null is rejected before compiling. An invalid expression makes Pattern.compile throw
		// PatternSyntaxException, so no matcher is built.
		if (str == null) throw new NullPointerException("str cannot be null"); //$NON-NLS-1$
		this.compiledExpresion = Pattern.compile(str);
		this.str = str;
		this.type = type;
		this.enabled = enabled;
	}

	@Override
	public synchronized boolean matches(Object o) {
		// find() looks for the pattern anywhere in the text, not across the whole string. A null
		// object is tested as the text "null". Example: "ab" matches "xaby".
		final boolean matches = compiledExpresion.matcher(String.valueOf(o)).find(); 
				
		// Exclude inverts the result, so "ab" with Exclude rejects "xaby" and accepts "xy".
		if (type==MatchType.Include) {
			return matches;
		} else {
			return !matches;
		}
	}

	@Override
    public String toString() {
		return "StringMatcher [m_str=" + str + ", m_inclusive=" //$NON-NLS-1$ //$NON-NLS-2$
                + type.name() + "]"; //$NON-NLS-1$
	}
	
	String getString() {
		return str;
	}

	MatchType getMatchType() {
		return type;
	}

	/**
	 * Whether this matcher is enabled.
	 *
	 */
	boolean isEnabled() {
		return enabled;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
