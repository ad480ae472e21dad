package com.talnoro.permission.api.impl;

import com.talnoro.permission.api.GrantState;
import com.talnoro.permission.api.Identity;
import com.talnoro.permission.api.Permission;
import com.talnoro.permission.api.PermissibleResource;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionModel;
import com.talnoro.permission.api.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A user logged on through a directory, who has the permissions granted to the user and the groups
 * the user belongs to. A permission is looked for on the resource acted on, then on each resource
 * above it: the first resource that grants or denies the action decides, a denial winning over an
 * allowance on the same resource. An action nothing grants is refused.
 */
public class LoggedOnUser implements User {

	private final PermissibleResourceWalker m_walker;
	private final List<String> m_membershipIds;

	/**
	 * @param membershipIds the directory ids of the user and of its groups
	 */
	public LoggedOnUser(PermissibleResourceWalker walker, List<String> membershipIds) {
		m_walker = walker;
		m_membershipIds = new ArrayList<String>(membershipIds);
	}

	@Override
	public boolean isPermitted(PermissibleResource resource, PermissionCategory category, String permissionTypeId) {
		PermissibleResource current = resource == null ? m_walker.getParentResource(null) : resource;
		while (current != null) {
			GrantState state = X_getGrant(current.getPermissionModel(), category, permissionTypeId);
			if (state != null) {
				return state == GrantState.ALLOW;
			}
			current = m_walker.getParentResource(current);
		}
		return false;
	}

	private GrantState X_getGrant(PermissionModel model, PermissionCategory category, String permissionTypeId) {
		if (model == null) {
			return null;
		}
		GrantState result = null;
		for (Identity identity : model.getIdentities()) {
			if (!m_membershipIds.contains(identity.getId())) {
				continue;
			}
			for (Permission p : model.getPermissions(identity)) {
				if (p.getCategory() == category && p.getTypeId().equals(permissionTypeId)) {
					if (p.getState() == GrantState.DENY) {
						return GrantState.DENY;
					}
					result = GrantState.ALLOW;
				}
			}
		}
		return result;
	}
}
