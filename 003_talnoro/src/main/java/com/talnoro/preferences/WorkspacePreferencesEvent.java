package com.talnoro.preferences;

import java.util.EventObject;

/**
 * A workspace preference was set: its name, the value before and the value now (either may be
 * null). The event is sent whether or not the value changed, so listeners compare the two.
 */
public class WorkspacePreferencesEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String m_preferenceName;
	private final String m_oldValue;
	private final String m_newValue;

	public WorkspacePreferencesEvent(final WorkspacePreferences source, final String preferenceName, final String oldValue, final String newValue) {
		super(source);
		m_preferenceName = preferenceName;
		m_oldValue = oldValue;
		m_newValue = newValue;
	}

	public WorkspacePreferences getPreferences() {
		return (WorkspacePreferences) getSource();
	}

	public String getPreferenceName() {
		return m_preferenceName;
	}

	public String getOldValue() {
		return m_oldValue;
	}

	public String getNewValue() {
		return m_newValue;
	}
}
