package com.talnoro.permission.api;

/**
 * Someone whose actions are checked against permissions.
 */
public interface User {

	/**
	 * @param resource the resource acted on, or null for the root resource
	 * @param category the kind of action
	 * @param permissionTypeId the id of the permission type acted on
	 * @return true if the user may take the action
	 */
	boolean isPermitted(PermissibleResource resource, PermissionCategory category, String permissionTypeId);
}
