package com.talnoro.utils.datetime;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * The date and time formats that the user interface shows, in the user's locale. Styles are
 * those of {@link DateFormat} (SHORT, MEDIUM, LONG, FULL). A new formatter is made on each call,
 * since formatters are not thread-safe.
 */
public class UiDateTimeFormatterSettings {

	private static final UiDateTimeFormatterSettings INSTANCE = new UiDateTimeFormatterSettings();

	public static UiDateTimeFormatterSettings getInstance() {
		return INSTANCE;
	}

	public Format getDateFormat(final int style) {
		return getJSEDateFormat(style);
	}

	public Format getTimeFormat(final int style) {
		return DateFormat.getTimeInstance(style);
	}

	public Format getDateTimeFormat(final int style) {
		return getJSEDateTimeFormat(style);
	}

	/** The medium date and time, with milliseconds. */
	public Format getDateTimeMillisecondFormat() {
		final DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		if (f instanceof SimpleDateFormat) {
			final SimpleDateFormat sdf = (SimpleDateFormat) f;
			final String pattern = sdf.toPattern();
			if (!pattern.contains("S")) {
				sdf.applyPattern(pattern.replaceFirst("ss", "ss.SSS"));
			}
		}
		return f;
	}

	/** A java.text date format of the style. */
	public DateFormat getJSEDateFormat(final int style) {
		return DateFormat.getDateInstance(style);
	}

	/** A java.text date and time format, both of the style. */
	public DateFormat getJSEDateTimeFormat(final int style) {
		return DateFormat.getDateTimeInstance(style, style);
	}
}
