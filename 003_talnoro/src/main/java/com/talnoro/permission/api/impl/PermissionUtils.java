package com.talnoro.permission.api.impl;

import com.talnoro.permission.api.GrantState;
import com.talnoro.permission.api.PermissibleResource;
import com.talnoro.permission.api.Permission;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionType;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helpers for building permissions.
 */
public final class PermissionUtils {

	private PermissionUtils() {
	}

	/**
	 * @return one permission in the given state for every category of every registered type, that
	 *         is, for every action that can be taken on the resource
	 */
	public static Set<Permission> createPermissionSet(PermissibleResource resource, GrantState state) {
		Set<Permission> permissions = new LinkedHashSet<Permission>();
		PermissionTypeRegistry registry = PermissionTypeRegistry.getInstance();
		for (String id : registry.getTypeIds()) {
			PermissionType type = registry.get(id);
			for (PermissionCategory category : type.getCategories()) {
				permissions.add(new Permission(id, category, state));
			}
		}
		return permissions;
	}
}
