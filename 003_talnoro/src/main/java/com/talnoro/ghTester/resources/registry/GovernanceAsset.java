package com.talnoro.ghTester.resources.registry;

import java.util.Objects;

/**
 * An entry of a governance registry: an asset, an asset type or an organization, named by its
 * registry key. Entries made only to be shown (such as "all services") have a name and no key.
 */
public class GovernanceAsset {

	private final String m_name;
	private final String m_key;
	private final String m_type;
	private final String m_organization;
	private final String m_version;
	private final String m_description;

	public GovernanceAsset(String name) {
		this(name, null);
	}

	public GovernanceAsset(String name, String key) {
		this(name, key, null, null, null, null);
	}

	public GovernanceAsset(String name, String key, String type, String organization, String version, String description) {
		m_name = name;
		m_key = key;
		m_type = type;
		m_organization = organization;
		m_version = version;
		m_description = description;
	}

	public String getName() {
		return m_name;
	}

	public String getKey() {
		return m_key;
	}

	public String getType() {
		return m_type;
	}

	public String getOrganization() {
		return m_organization;
	}

	public String getVersion() {
		return m_version;
	}

	public String getDescription() {
		return m_description;
	}

	/**
	 * Entries are the same when both key and name match, so entries without a key are told apart by
	 * name.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GovernanceAsset)) {
			return false;
		}
		GovernanceAsset other = (GovernanceAsset) obj;
		return Objects.equals(m_key, other.m_key) && Objects.equals(m_name, other.m_name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_key, m_name);
	}

	@Override
	public String toString() {
		return m_name;
	}
}
