package com.talnoro.ghTester.results.model;

import java.util.Objects;

/**
 * Stands for executed details in a tree path. Two identities are equal when they are of the same
 * kind and name the same execution, so tree paths taken before a reload still match afterwards.
 */
public class ExecutedResourceTreePathIdentity {

	private final ExecutedResourceDetails m_details;

	public ExecutedResourceTreePathIdentity(ExecutedResourceDetails details) {
		m_details = details;
	}

	public ExecutedResourceDetails getDetails() {
		return m_details;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		ExecutedResourceDetails other = ((ExecutedResourceTreePathIdentity) obj).m_details;
		return other.getClass() == m_details.getClass() && Objects.equals(other.toString(), m_details.toString());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(m_details.toString());
	}

	@Override
	public String toString() {
		return m_details.getDisplayLabel();
	}
}
