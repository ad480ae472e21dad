package com.talnoro.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date-time, date or time value of a message field. It is a {@link Date} whose text form is
 * the ISO 8601 form of its kind, in the local time zone: "2024-05-01T13:20:00.000+01:00",
 * "2024-05-01" or "13:20:00.000".
 */
public class GHDate extends Date {

	private static final long serialVersionUID = 1L;

	private enum Kind {
		DATETIME("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"), DATE("yyyy-MM-dd"), TIME("HH:mm:ss.SSS");

		private final String m_pattern;

		Kind(final String pattern) {
			m_pattern = pattern;
		}
	}

	private final Kind m_kind;

	private GHDate(final long time, final Kind kind) {
		super(time);
		m_kind = kind;
	}

	/** The current date and time. */
	public static GHDate createDateTime() {
		return new GHDate(System.currentTimeMillis(), Kind.DATETIME);
	}

	public static GHDate createDateTime(final long time) {
		return new GHDate(time, Kind.DATETIME);
	}

	public static GHDate createDateTime(final Date date) {
		return new GHDate(date.getTime(), Kind.DATETIME);
	}

	public static GHDate createDate(final long time) {
		return new GHDate(time, Kind.DATE);
	}

	public static GHDate createDate(final Date date) {
		return new GHDate(date.getTime(), Kind.DATE);
	}

	public static GHDate createTime(final long time) {
		return new GHDate(time, Kind.TIME);
	}

	@Override
	public String toString() {
		return new SimpleDateFormat(m_kind.m_pattern).format(this);
	}
}
