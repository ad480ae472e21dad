package com.talnoro.utils.virtualization;

import com.talnoro.preferences.WorkspacePreferences;

/**
 * How IBM MQ stubs take over their queues by default, chosen in the virtualization preferences
 * ("Workspace.mqStubbingMode", stored by name).
 */
public enum MqStubbingMode {
	DYNAMIC_QUEUES("Dynamic queues"),
	REPLACE_QUEUES("Replace the queues");

	static final String PREFERENCE = "Workspace.mqStubbingMode";

	private final String m_displayName;

	MqStubbingMode(final String displayName) {
		m_displayName = displayName;
	}

	/** The user's choice; DYNAMIC_QUEUES when none or an unknown one is stored. */
	public static MqStubbingMode getDefault() {
		final String stored = WorkspacePreferences.getInstance().getPreference(PREFERENCE);
		for (final MqStubbingMode m : values()) {
			if (m.name().equals(stored)) {
				return m;
			}
		}
		return DYNAMIC_QUEUES;
	}

	public static void setDefault(final MqStubbingMode mode) {
		WorkspacePreferences.getInstance().setPreference(PREFERENCE, mode.name());
	}

	/** The name shown to the user. */
	public String getDescription() {
		return m_displayName;
	}
}
