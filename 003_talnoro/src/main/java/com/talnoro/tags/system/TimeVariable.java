package com.talnoro.tags.system;

import com.talnoro.utils.datetime.DateTimeFormatterSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The current time, formatted with the pattern of getTimePattern. */
public class TimeVariable extends SystemVariable {

	private final DateTimeFormatterSettings m_settings;

	public TimeVariable() {
		this(null);
	}

	public TimeVariable(final DateTimeFormatterSettings settings) {
		super("SYSTEM/CURRENT_TIME", "The current time"); //$NON-NLS-1$ //$NON-NLS-2$
		m_settings = settings;
	}

	/** The SimpleDateFormat pattern: the project's where settings are given. */
	protected String getTimePattern() {
		return m_settings == null ? "HH:mm:ss" : m_settings.getTimeFormat(); //$NON-NLS-1$
	}

	@Override
	public String getValue() {
		try {
			return new SimpleDateFormat(getTimePattern()).format(new Date());
		} catch (final IllegalArgumentException e) {
			return new SimpleDateFormat("HH:mm:ss").format(new Date()); //$NON-NLS-1$
		}
	}
}
