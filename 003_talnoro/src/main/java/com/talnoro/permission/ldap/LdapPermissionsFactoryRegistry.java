package com.talnoro.permission.ldap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kinds of directory a project's permissions can be checked against, by id.
 */
public final class LdapPermissionsFactoryRegistry {

	private static final LdapPermissionsFactoryRegistry INSTANCE = new LdapPermissionsFactoryRegistry();

	private final Map<String, LdapPermissionsFactory> m_factories = new LinkedHashMap<String, LdapPermissionsFactory>();

	private LdapPermissionsFactoryRegistry() {
		register(new ActiveDirectoryPermissionsFactory());
	}

	public static LdapPermissionsFactoryRegistry getInstance() {
		return INSTANCE;
	}

	public synchronized void register(LdapPermissionsFactory factory) {
		m_factories.put(factory.getId(), factory);
	}

	/**
	 * @return the factory of the id, or null if there is none
	 */
	public synchronized LdapPermissionsFactory get(String id) {
		return m_factories.get(id);
	}

	public synchronized Collection<LdapPermissionsFactory> getAll() {
		return Collections.unmodifiableList(new ArrayList<LdapPermissionsFactory>(m_factories.values()));
	}
}
