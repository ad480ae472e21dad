package com.talnoro.permission.ldap;

import com.talnoro.ldap.LdapConnection;
import com.talnoro.ldap.LdapConnectionException;

/**
 * A kind of directory that a project's permissions can be checked against: it reads from a
 * logon the memberships that permissions are granted to.
 */
public abstract class LdapPermissionsFactory {

	private final String m_id;
	private final String m_name;

	protected LdapPermissionsFactory(String id, String name) {
		m_id = id;
		m_name = name;
	}

	public String getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * @return the memberships of the user of the logon
	 * @throws LdapConnectionException if the directory refuses the logon or cannot be searched
	 */
	public abstract LdapPermissions create(LdapConnection connection) throws LdapConnectionException;

	@Override
	public String toString() {
		return m_name;
	}
}
