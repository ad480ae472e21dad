package com.talnoro.utils.recording;

import com.talnoro.preferences.WorkspacePreferences;

/**
 * How network (IP) traffic is recorded by default, chosen in the recording preferences
 * ("Workspace.recType", stored by name).
 */
public enum RecordingMethod {
	PACKET_CAPTURE("Packet capture"),
	PROXY("Proxy");

	static final String PREFERENCE = "Workspace.recType";

	private final String m_displayName;

	RecordingMethod(final String displayName) {
		m_displayName = displayName;
	}

	/** The methods for IP transports. */
	public static RecordingMethod[] getIpMethods() {
		return values();
	}

	/** The user's choice; PACKET_CAPTURE when none or an unknown one is stored. */
	public static RecordingMethod getUsersDefault() {
		final String stored = WorkspacePreferences.getInstance().getPreference(PREFERENCE);
		for (final RecordingMethod m : values()) {
			if (m.name().equals(stored)) {
				return m;
			}
		}
		return PACKET_CAPTURE;
	}

	@Override
	public String toString() {
		return m_displayName;
	}
}
