/*
 * Converts between duration text and Duration millisecond counts. Parsing adds up each captured
 * field times its unit and reads seconds as a decimal. Formatting writes only days, hours, minutes
 * and seconds, so a parsed P1Y prints as P365DT0H0M0S.
 */
package com.talnoro.utils.datetime;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes ISO 8601 / XML Schema durations such as "P1Y2M3DT4H5M6.7S" or "-PT90S". A
 * year counts as 365 days and a month as 30 days.
 */
public class ISO8601DurationParser {

	private static final Pattern DURATION = Pattern.compile("(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");
	private static final long SECOND = 1000L;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long[] UNITS = { 365 * DAY, 30 * DAY, DAY, HOUR, MINUTE };

	public Duration getDuration(final String text) throws ParseException {
		final String s = text == null ? "" : text.trim();
		final Matcher m = DURATION.matcher(s);
		// Every part of the regex is optional, so it alone would accept "P" or "P1DT"; text ending
		// in P or T is therefore refused separately. Null becomes empty text and fails the match.
		if (!m.matches() || s.endsWith("P") || s.endsWith("T")) {
			throw new ParseException("Not an ISO 8601 duration: " + text, 0);
		}
		long millis = 0;
		for (int i = 0; i < UNITS.length; i++) {
			// Groups 2 to 6 line up with UNITS (years, months, days, hours, minutes), and group 7
			// holds the seconds.
			if (m.group(i + 2) != null) {
				millis += Long.parseLong(m.group(i + 2)) * UNITS[i];
			}
		}
		if (m.group(7) != null) {
			// Fractions below a millisecond are cut off: 6.7S adds 6700, while 0.0009S adds 0.
			millis += new BigDecimal(m.group(7)).multiply(BigDecimal.valueOf(SECOND)).longValue();
		}
		return new Duration(m.group(1) != null ? -millis : millis);
	}

	/** The duration in days, hours, minutes and seconds, e.g. "P1DT2H0M3.5S"; "PT0S" for none. */
	public String getFormattedDuration(final Duration duration) {
		long ms = duration.getLongValue();
		final StringBuilder sb = new StringBuilder(ms < 0 ? "-P" : "P");
		ms = Math.abs(ms);
		final long days = ms / DAY;
		ms %= DAY;
		if (days > 0) {
			sb.append(days).append('D');
		}
		sb.append('T').append(ms / HOUR).append('H');
		ms %= HOUR;
		sb.append(ms / MINUTE).append('M');
		ms %= MINUTE;
		sb.append(BigDecimal.valueOf(ms, 3).stripTrailingZeros().toPlainString()).append('S');
		return sb.toString();
	}
}
