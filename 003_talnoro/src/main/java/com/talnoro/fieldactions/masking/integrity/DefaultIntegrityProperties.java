/*
 * Immutable integrity setting made of an on/off flag and an optional group label, compared by
 * value.
 */
package com.talnoro.fieldactions.masking.integrity;

import java.util.Objects;

/** Integrity on or off, in a group named by its label. */
public class DefaultIntegrityProperties implements IntegrityProperties {

	private final boolean m_enforceIntegrity;
	private final String m_groupLabel;

	public DefaultIntegrityProperties(final boolean enforceIntegrity, final String groupLabel) {
		m_enforceIntegrity = enforceIntegrity;
		m_groupLabel = groupLabel;
	}

	@Override
	public boolean isEnforceIntegrity() {
		return m_enforceIntegrity;
	}

	@Override
	public String getGroupLabel() {
		return m_groupLabel;
	}

	@Override
	public boolean equals(final Object obj) {
		// Requires the exact same class, so an instance never equals a subclass instance with the
		// same flag and label. Subclass equals relies on this check before its cast.
		return obj != null && obj.getClass() == getClass() && m_enforceIntegrity == ((DefaultIntegrityProperties) obj).m_enforceIntegrity
				&& Objects.equals(m_groupLabel, ((DefaultIntegrityProperties) obj).m_groupLabel);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares.
		return Objects.hash(m_enforceIntegrity, m_groupLabel);
	}
}
