/*
 * Holds a user or group that permissions are granted to, with equality and hashing on its
 * directory id alone so that it can key maps and sets.
 */
package com.talnoro.permission.api;

import java.util.Objects;

/**
 * A user or group that permissions are granted to, known by its directory id.
 */
public final class Identity {

	private final SecurityObjectMetaData.SecurityObjectType m_type;
	private final String m_displayName;
	private final String m_id;

	public Identity(SecurityObjectMetaData.SecurityObjectType type, String displayName, String id) {
		m_type = type;
		m_displayName = displayName;
		m_id = id;
	}

	public SecurityObjectMetaData.SecurityObjectType getType() {
		return m_type;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public String getId() {
		return m_id;
	}

	/**
	 * Type and display name take no part, so identities sharing an id are equal whatever their
	 * names, and a null id equals only another null id.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Identity && Objects.equals(m_id, ((Identity) o).m_id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(m_id);
	}

	@Override
	public String toString() {
		return m_displayName;
	}
}
