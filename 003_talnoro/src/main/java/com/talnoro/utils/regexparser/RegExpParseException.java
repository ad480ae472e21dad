package com.talnoro.utils.regexparser;

/**
 * A regular expression that {@link RegularExpressionComponent} cannot read.
 */
public class RegExpParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public RegExpParseException(final String message) {
		super(message);
	}
}
