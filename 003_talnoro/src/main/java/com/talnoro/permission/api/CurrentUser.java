package com.talnoro.permission.api;

import com.talnoro.ldap.LdapConnection;
import com.talnoro.permission.ldap.LdapPermissions;

/**
 * The user of this session: whose permissions are checked, under which name actions are recorded,
 * and the directory connection the user logged on through. Until a logon sets another user, the
 * session belongs to the administrator of a project without permissions, named by the operating
 * system's user name.
 */
public final class CurrentUser {

	private static final CurrentUser INSTANCE = new CurrentUser();

	private volatile User m_user = AdministratorUser.getInstance();
	private volatile String m_userName = System.getProperty("user.name");
	private volatile LdapPermissions m_permissions;
	private volatile LdapConnection m_connection;

	private CurrentUser() {
	}

	public static CurrentUser getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the user whose permissions are checked
	 */
	public User get() {
		return m_user;
	}

	public void set(User user) {
		m_user = user;
	}

	public String getUserName() {
		return m_userName;
	}

	public void setUserName(String userName) {
		m_userName = userName;
	}

	/**
	 * Keeps the directory permissions and connection of the logon.
	 */
	public void setConnectionDetails(LdapPermissions permissions, LdapConnection connection) {
		m_permissions = permissions;
		m_connection = connection;
	}

	/**
	 * @return the directory permissions that describe users and groups, or null before a directory
	 *         logon
	 */
	public LdapPermissions getSecurityMetadataFactory() {
		return m_permissions;
	}

	/**
	 * @return the directory connection of the logon, or null
	 */
	public LdapConnection getConnection() {
		return m_connection;
	}
}
