package com.talnoro.permission.api;

/**
 * The kinds of action a permission allows or denies.
 */
public enum PermissionCategory {
	VIEW, CREATE, MODIFY, DELETE
}
