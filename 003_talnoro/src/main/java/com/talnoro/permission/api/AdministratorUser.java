package com.talnoro.permission.api;

/**
 * The user of a project without permissions, or the administrator of one with them: every action
 * is permitted.
 */
public final class AdministratorUser implements User {

	private static final AdministratorUser INSTANCE = new AdministratorUser();

	private AdministratorUser() {
	}

	public static AdministratorUser getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isPermitted(PermissibleResource resource, PermissionCategory category, String permissionTypeId) {
		return true;
	}
}
