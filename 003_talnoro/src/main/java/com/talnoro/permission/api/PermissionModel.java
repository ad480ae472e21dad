package com.talnoro.permission.api;

import java.util.Set;

/**
 * The permissions granted on one resource, by identity.
 */
public interface PermissionModel {

	/**
	 * @return the id of the resource the model belongs to
	 */
	String getResourceId();

	/**
	 * @return the identities that have permissions
	 */
	Set<Identity> getIdentities();

	/**
	 * @return the permissions of an identity, empty if it has none
	 */
	Set<Permission> getPermissions(Identity identity);

	/**
	 * Replaces the permissions of an identity; an empty set removes the identity.
	 */
	void setPermissions(Identity identity, Set<Permission> permissions);
}
