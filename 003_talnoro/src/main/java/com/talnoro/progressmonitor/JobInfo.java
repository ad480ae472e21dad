package com.talnoro.progressmonitor;

import javax.swing.Icon;

/** What a progress dialog shows about its job: a title, a description and an icon (may be null). */
public class JobInfo {

	private final String m_title;
	private final String m_description;
	private final Icon m_icon;

	public JobInfo(final String title, final String description, final Icon icon) {
		m_title = title;
		m_description = description;
		m_icon = icon;
	}

	public String getTitle() {
		return m_title;
	}

	public String getDescription() {
		return m_description;
	}

	public Icon getIcon() {
		return m_icon;
	}
}
