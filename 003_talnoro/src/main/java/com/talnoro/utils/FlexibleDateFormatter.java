package com.talnoro.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses and formats the XML Schema (ISO 8601) forms of dates and times. A value without a time
 * zone is taken as UTC, and values are formatted in UTC.
 */
public final class FlexibleDateFormatter {

	private static final String[] DATE_TIME = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss" };
	private static final String[] TIME = { "HH:mm:ss.SSSXXX", "HH:mm:ssXXX", "HH:mm:ss.SSS", "HH:mm:ss" };
	private static final String[] DATE = { "yyyy-MM-ddXXX", "yyyy-MM-dd" };
	private static final Pattern FRACTION = Pattern.compile(":\\d{2}\\.(\\d+)");
	/** The other forms: gYearMonth, gYear, gMonthDay, gDay, gMonth, then the ones above. */
	private static final String[] STANDARD = { "yyyy-MM-ddXXX", "yyyy-MM-dd", "yyyy-MMXXX", "yyyy-MM", "yyyyXXX", "yyyy", "--MM-ddXXX", "--MM-dd", "---ddXXX", "---dd", "--MMXXX", "--MM" };

	private FlexibleDateFormatter() {
	}

	public static Date parseISO8601ToDateTime(final String text) throws ParseException {
		return parse(text, DATE_TIME, false);
	}

	public static Date parseISO8601ToTime(final String text) throws ParseException {
		return parse(text, TIME, false);
	}

	public static Date parseISO8601ToDate(final String text) throws ParseException {
		return parse(text, DATE, false);
	}

	/**
	 * Parses any of the date forms: date, gYearMonth, gYear, gMonthDay, gDay, gMonth, or a
	 * date-time; with {@code lenient}, out-of-range fields roll over instead of failing.
	 */
	public static Date parseStandardToDate(final String text, final boolean lenient) throws ParseException {
		try {
			return parse(text, STANDARD, lenient);
		} catch (final ParseException e) {
			return parse(text, DATE_TIME, lenient);
		}
	}

	/** With {@code withZone}, "Z" marks the time as UTC. */
	public static String formatISO8601DateTime(final Date date, final boolean withZone) {
		return format(date, withZone ? "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" : "yyyy-MM-dd'T'HH:mm:ss.SSS");
	}

	public static String formatISO8601Time(final Date date, final boolean withZone) {
		return format(date, withZone ? "HH:mm:ss.SSSXXX" : "HH:mm:ss.SSS");
	}

	public static String formatISO8601Date(final Date date, final boolean withZone) {
		return format(date, withZone ? "yyyy-MM-ddXXX" : "yyyy-MM-dd");
	}

	private static String format(final Date date, final String pattern) {
		final SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	private static Date parse(final String text, final String[] patterns, final boolean lenient) throws ParseException {
		if (text == null) {
			throw new ParseException("null", 0);
		}
		final String s = normalizeFraction(text.trim());
		for (final String pattern : patterns) {
			final SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			f.setLenient(lenient);
			final ParsePosition pos = new ParsePosition(0);
			final Date d = f.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) {
				return d;
			}
		}
		throw new ParseException("Unparseable date: " + text, 0);
	}

	/** Brings the fraction of a second to exactly three digits, so that it reads as milliseconds. */
	private static String normalizeFraction(final String s) {
		final Matcher m = FRACTION.matcher(s);
		if (!m.find()) {
			return s;
		}
		final String millis = (m.group(1) + "00").substring(0, 3);
		return s.substring(0, m.start(1)) + millis + s.substring(m.end(1));
	}
}
