/*
 * Holds a regular expression that callers can read and replace, and produces one random string
 * matching it as generated content.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.utils.regexparser.RegExpParseException;
import com.talnoro.utils.regexparser.RegularExpressionComponent;

public class RegexContentsCommand implements IContentsCommand {
	private String m_regex;
	
	public RegexContentsCommand(String regex) {
		m_regex = regex;
	}
	
	@Override
	public String getDisplayDescription(int index) {
		return "regex";
	}
	@Override
	public Object generateContents(int index) {
		try {
			// A new parser component is built from the current pattern on every call, so a
			// setValue change applies to the next generation; the index is ignored.
			return new RegularExpressionComponent(m_regex).generateRandomString();
		}
		catch (RegExpParseException e) {
			// An unparsable pattern yields null instead of propagating the exception.
			return null;
		}
	}

	@Override
	public int getContentsCount() {
		return 1;
	}

	@Override
	public int compareTo(IContentsCommand o) {
		return getDisplayName().compareTo(o.getDisplayName());
	}

	@Override
	public String getDisplayName() {
		return "Random Regex";
	}
	
	public String getValue() {
		return m_regex;
	}
	
	@Override
	public boolean isEditable() {
		return true;
	}
	
	@Override
	public void setValue(String value) {
		this.m_regex = value;
	}
}
