/*
 * Holds one grant or denial of an action on a permission type as an immutable value, compared on
 * all three fields so that it can sit in sets.
 */
package com.talnoro.permission.api;

import java.util.Objects;

/**
 * An action on a permission type, allowed or denied.
 */
public final class Permission {

	private final String m_typeId;
	private final PermissionCategory m_category;
	private final GrantState m_state;

	public Permission(String typeId, PermissionCategory category, GrantState state) {
		m_typeId = typeId;
		m_category = category;
		m_state = state;
	}

	public String getTypeId() {
		return m_typeId;
	}

	public PermissionCategory getCategory() {
		return m_category;
	}

	public GrantState getState() {
		return m_state;
	}

	/**
	 * The state counts too, so an ALLOW and a DENY for the same type and category are distinct and
	 * can both be in one set.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Permission)) {
			return false;
		}
		Permission p = (Permission) o;
		return Objects.equals(m_typeId, p.m_typeId) && m_category == p.m_category && m_state == p.m_state;
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_typeId, m_category, m_state);
	}
}
