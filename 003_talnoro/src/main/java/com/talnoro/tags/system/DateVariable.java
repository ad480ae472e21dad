package com.talnoro.tags.system;

import com.talnoro.utils.datetime.DateTimeFormatterSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The current date, formatted with the pattern of getDatePattern. */
public class DateVariable extends SystemVariable {

	private final DateTimeFormatterSettings m_settings;

	public DateVariable() {
		this(null);
	}

	public DateVariable(final DateTimeFormatterSettings settings) {
		super("SYSTEM/CURRENT_DATE", "The current date"); //$NON-NLS-1$ //$NON-NLS-2$
		m_settings = settings;
	}

	/** The SimpleDateFormat pattern: the project's where settings are given. */
	protected String getDatePattern() {
		return m_settings == null ? "yyyy-MM-dd" : m_settings.getDateFormat(); //$NON-NLS-1$
	}

	@Override
	public String getValue() {
		try {
			return new SimpleDateFormat(getDatePattern()).format(new Date());
		} catch (final IllegalArgumentException e) {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); //$NON-NLS-1$
		}
	}
}
