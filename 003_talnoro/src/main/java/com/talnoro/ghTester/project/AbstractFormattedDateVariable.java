/*
 * Base for system variables that format one instant with shared formatter settings; subclasses
 * choose a date or time format in getValue.
 */
package com.talnoro.ghTester.project;

import com.talnoro.tags.system.SystemVariable;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;

import java.util.Date;

public abstract class AbstractFormattedDateVariable extends SystemVariable
{
	private final DateTimeFormatterSettings m_settings;
	private Date m_date;

	public AbstractFormattedDateVariable(String id, String description, DateTimeFormatterSettings settings)
	{
		super(id, description);

		m_settings = settings;
	}

	protected DateTimeFormatterSettings getSettings()
	{
		return m_settings;
	}

	protected Date getDate()
	{
		// The current time is captured on first read and kept, so repeated reads give the same
		// instant until setDate; setDate(null) makes the next read capture a fresh time.
		if (m_date == null)
		{
			m_date = new Date();
		}
		return m_date;
	}

	public void setDate(Date date)
	{
		m_date = date;
	}
}
