package com.talnoro.stringparser;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Matches a text against regular expressions and takes parts out of it.
 */
public class RegExStringParser {

	/**
	 * A compiled regular expression, matched against whole texts.
	 */
	public interface ExecutableRegularExpression {
		boolean match(String text);
	}

	private final String m_text;

	/**
	 * @param text the text to match and parse
	 */
	public RegExStringParser(String text) {
		m_text = text;
	}

	/**
	 * @return a compiled expression; an invalid one is a programming error and throws
	 *         IllegalArgumentException
	 */
	public static ExecutableRegularExpression createExecutableWithNoExceptions(String regex) {
		final Pattern pattern = Pattern.compile(regex);
		return text -> text != null && pattern.matcher(text).matches();
	}

	/**
	 * @return true if the whole text matches the regular expression
	 * @throws ParseException if the regular expression is not valid
	 */
	public boolean matches(String regex) throws ParseException {
		return X_compile(regex).matcher(m_text).matches();
	}

	/**
	 * @param occurrence which match of the expression in the text, from 1
	 * @param group which group of that match, from 1 (0 for the whole match)
	 * @return the text of the group, or "" if there is no such match or the group matched nothing
	 * @throws ParseException if the regular expression is not valid
	 */
	public String parse(String regex, int occurrence, int group) throws ParseException {
		Matcher matcher = X_compile(regex).matcher(m_text);
		for (int i = 0; i < occurrence; i++) {
			if (!matcher.find()) {
				return "";
			}
		}
		String value = matcher.group(group);
		return value == null ? "" : value;
	}

	private static Pattern X_compile(String regex) throws ParseException {
		try {
			return Pattern.compile(regex);
		} catch (PatternSyntaxException e) {
			ParseException pe = new ParseException(e.getDescription(), Math.max(e.getIndex(), 0));
			pe.initCause(e);
			throw pe;
		}
	}
}
