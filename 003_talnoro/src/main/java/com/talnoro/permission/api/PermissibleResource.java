package com.talnoro.permission.api;

/**
 * A resource, such as a project, that carries its own permissions.
 */
public interface PermissibleResource {

	String getId();

	PermissionModel getPermissionModel();

	void setPermissionModel(PermissionModel model);
}
