/*
 * Holds six mutable pattern strings, the full and small forms of date, time and date-time, each
 * starting at a default. The static getters turn the full patterns into SimpleDateFormat instances
 * through one helper. That helper falls back to the matching default for a null, blank or rejected
 * pattern. The small patterns are only stored and returned.
 */
package com.talnoro.utils.datetime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A project's date and time patterns (SimpleDateFormat patterns), in a full and a small form.
 */
public class DateTimeFormatterSettings {

	public static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";
	public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss.SSS";
	/**
	 * Built from the two defaults joined by a space, giving yyyy/MM/dd HH:mm:ss.SSS.
	 */
	public static final String DEFAULT_DATE_TIME_FORMAT = DEFAULT_DATE_FORMAT + " " + DEFAULT_TIME_FORMAT;

	private String m_dateFormat = DEFAULT_DATE_FORMAT;
	private String m_timeFormat = DEFAULT_TIME_FORMAT;
	private String m_dateTimeFormat = DEFAULT_DATE_TIME_FORMAT;
	private String m_smallDateFormat = "MM-dd";
	private String m_smallTimeFormat = "HH:mm";
	private String m_smallDateTimeFormat = "MM-dd HH:mm";

	/** A formatter for the settings' date pattern; a blank or invalid pattern gives the default. */
	public static DateFormat getDateFormat(final DateTimeFormatterSettings settings) {
		return format(settings.getDateFormat(), DEFAULT_DATE_FORMAT);
	}

	public static DateFormat getTimeFormat(final DateTimeFormatterSettings settings) {
		return format(settings.getTimeFormat(), DEFAULT_TIME_FORMAT);
	}

	public static DateFormat getDateTimeFormat(final DateTimeFormatterSettings settings) {
		return format(settings.getDateTimeFormat(), DEFAULT_DATE_TIME_FORMAT);
	}

	/**
	 * The SimpleDateFormat constructor throws IllegalArgumentException for a pattern with an
	 * unknown letter or an unbalanced quote; for example, "yyyy-qq" fails on q and yields the
	 * default instead.
	 */
	private static DateFormat format(final String pattern, final String defaultPattern) {
		if (pattern != null && !pattern.trim().isEmpty()) {
			try {
				return new SimpleDateFormat(pattern);
			} catch (final IllegalArgumentException e) {
				// fall back to the default
			}
		}
		// Each call builds a new formatter. The setters accept any string, so a pattern is checked
		// only here, when it is used.
		return new SimpleDateFormat(defaultPattern);
	}

	public String getDateFormat() {
		return m_dateFormat;
	}

	public void setDateFormat(final String dateFormat) {
		m_dateFormat = dateFormat;
	}

	public String getTimeFormat() {
		return m_timeFormat;
	}

	public void setTimeFormat(final String timeFormat) {
		m_timeFormat = timeFormat;
	}

	public String getDateTimeFormat() {
		return m_dateTimeFormat;
	}

	public void setDateTimeFormat(final String dateTimeFormat) {
		m_dateTimeFormat = dateTimeFormat;
	}

	public String getSmallDateFormat() {
		return m_smallDateFormat;
	}

	public void setSmallDateFormat(final String smallDateFormat) {
		m_smallDateFormat = smallDateFormat;
	}

	public String getSmallTimeFormat() {
		return m_smallTimeFormat;
	}

	public void setSmallTimeFormat(final String smallTimeFormat) {
		m_smallTimeFormat = smallTimeFormat;
	}

	public String getSmallDateTimeFormat() {
		return m_smallDateTimeFormat;
	}

	public void setSmallDateTimeFormat(final String smallDateTimeFormat) {
		m_smallDateTimeFormat = smallDateTimeFormat;
	}
}
