package com.talnoro.utils.recording;

import com.talnoro.preferences.WorkspacePreferences;

/**
 * How IBM MQ traffic is recorded by default, chosen in the recording preferences
 * ("Workspace.rType", stored by name).
 */
public enum MqRecordingMode {
	QUEUE_BROWSING("Queue browsing"),
	MIRROR_QUEUES("Mirror queues"),
	PROXY_QUEUES("Proxy queues");

	static final String PREFERENCE = "Workspace.rType";

	private final String m_displayName;

	MqRecordingMode(final String displayName) {
		m_displayName = displayName;
	}

	public static MqRecordingMode[] toArray() {
		return values();
	}

	/** The user's choice; QUEUE_BROWSING when none or an unknown one is stored. */
	public static MqRecordingMode getUsersDefault() {
		final String stored = WorkspacePreferences.getInstance().getPreference(PREFERENCE);
		for (final MqRecordingMode m : values()) {
			if (m.name().equals(stored)) {
				return m;
			}
		}
		return QUEUE_BROWSING;
	}

	@Override
	public String toString() {
		return m_displayName;
	}
}
