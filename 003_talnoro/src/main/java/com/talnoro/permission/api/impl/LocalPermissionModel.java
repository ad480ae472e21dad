/*
 * Keeps the permissions of one resource in an insertion-ordered map from identity to its
 * permission set. Every access holds the object's lock, so each call sees and leaves a whole
 * state.
 */
package com.talnoro.permission.api.impl;

import com.talnoro.permission.api.Identity;
import com.talnoro.permission.api.Permission;
import com.talnoro.permission.api.PermissionModel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A permission model held in memory, saved with its resource.
 */
public class LocalPermissionModel implements PermissionModel {

	private final String m_resourceId;
	private final Map<Identity, Set<Permission>> m_permissions = new LinkedHashMap<Identity, Set<Permission>>();

	public LocalPermissionModel(String resourceId) {
		m_resourceId = resourceId;
	}

	@Override
	public String getResourceId() {
		return m_resourceId;
	}

	@Override
	public synchronized Set<Identity> getIdentities() {
		// Returns a copy of the keys, so callers can iterate while another thread sets
		// permissions.
		return Collections.unmodifiableSet(new LinkedHashSet<Identity>(m_permissions.keySet()));
	}

	@Override
	public synchronized Set<Permission> getPermissions(Identity identity) {
		Set<Permission> permissions = m_permissions.get(identity);
		return permissions == null ? Collections.<Permission>emptySet() : Collections.unmodifiableSet(permissions);
	}

	@Override
	public synchronized void setPermissions(Identity identity, Set<Permission> permissions) {
		// A null or empty set removes the identity, so no identity stays with no permissions.
		// Otherwise the caller's set is copied, so later changes to it do not reach the model, and
		// replacing an existing identity keeps its place in the order.
		if (permissions == null || permissions.isEmpty()) {
			m_permissions.remove(identity);
		} else {
			m_permissions.put(identity, new LinkedHashSet<Permission>(permissions));
		}
	}
}
