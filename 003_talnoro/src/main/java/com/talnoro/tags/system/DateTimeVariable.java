package com.talnoro.tags.system;

import com.talnoro.utils.datetime.DateTimeFormatterSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The current date and time, formatted with the pattern of getDatePattern. */
public class DateTimeVariable extends SystemVariable {

	private final DateTimeFormatterSettings m_settings;

	public DateTimeVariable() {
		this(null);
	}

	public DateTimeVariable(final DateTimeFormatterSettings settings) {
		super("SYSTEM/CURRENT_DATE_TIME", "The current date and time"); //$NON-NLS-1$ //$NON-NLS-2$
		m_settings = settings;
	}

	/** The SimpleDateFormat pattern: the project's where settings are given. */
	public String getDatePattern() {
		return m_settings == null ? "yyyy-MM-dd HH:mm:ss" : m_settings.getDateTimeFormat(); //$NON-NLS-1$
	}

	@Override
	public String getValue() {
		try {
			return new SimpleDateFormat(getDatePattern()).format(new Date());
		} catch (final IllegalArgumentException e) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); //$NON-NLS-1$
		}
	}
}
