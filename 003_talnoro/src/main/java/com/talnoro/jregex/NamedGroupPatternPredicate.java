package com.talnoro.jregex;

import jregex.Matcher;
import jregex.Pattern;

/**
 * Accepts the texts in which the pattern finds a match whose named group holds a given value.
 */
public class NamedGroupPatternPredicate {

	private final Pattern m_pattern;
	private final String m_groupName;
	private final String m_value;

	public NamedGroupPatternPredicate(Pattern pattern, String groupName, String value) {
		m_pattern = pattern;
		m_groupName = groupName;
		m_value = value;
	}

	public boolean apply(String text) {
		if (text == null) {
			return false;
		}
		Matcher matcher = m_pattern.matcher(text);
		while (matcher.find()) {
			String group = matcher.group(m_groupName);
			if (group == null ? m_value == null : group.equals(m_value)) {
				return true;
			}
		}
		return false;
	}
}
