package com.talnoro.permission.ui;

import com.talnoro.permission.ldap.LdapPermissions;

import javax.swing.JComponent;

/**
 * Gives what the directory says about users and groups, logging on first if need be.
 */
public interface SecurityMetadataFactoryProvider {

	/**
	 * @param parent the component any logon dialog belongs to
	 * @return the directory's view of the logged on user, or null if there is no logon
	 */
	LdapPermissions getSecurityMetadataFactory(JComponent parent);
}
