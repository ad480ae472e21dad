package com.talnoro.fieldactions.value.formatting;

/**
 * How a value action formats its result: a pattern (it may refer to tags) for dates
 * (SimpleDateFormat), numbers (DecimalFormat) or other values (String.format).
 */
public class FormattingModel {

	private final String m_pattern;

	public FormattingModel(final String pattern) {
		m_pattern = pattern;
	}

	public String getPattern() {
		return m_pattern;
	}

	public FormattingModel copy() {
		return new FormattingModel(m_pattern);
	}
}
