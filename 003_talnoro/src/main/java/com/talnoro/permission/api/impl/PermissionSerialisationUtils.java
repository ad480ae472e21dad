/*
 * Converts a permission model to a tree of configs and back. The tree has one "permissionModel"
 * node, an "identity" child per user or group holding its id, type and name, and under each
 * identity a "permission" child holding type id, category and state. Enum values are written by
 * name so that valueOf can read them back.
 */
package com.talnoro.permission.api.impl;

import com.talnoro.config.Config;
import com.talnoro.permission.api.GrantState;
import com.talnoro.permission.api.Identity;
import com.talnoro.permission.api.Permission;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionModel;
import com.talnoro.permission.api.SecurityObjectMetaData;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Saves permission models to, and reads them from, a "permissionModel" config.
 */
public final class PermissionSerialisationUtils {

	private static final String MODEL = "permissionModel";
	private static final String IDENTITY = "identity";
	private static final String PERMISSION = "permission";
	private static final String ID = "id";
	private static final String TYPE = "type";
	private static final String NAME = "name";
	private static final String CATEGORY = "category";
	private static final String STATE = "state";

	private PermissionSerialisationUtils() {
	}

	/**
	 * @param parent the config the returned child is to be added to
	 * @return a new "permissionModel" config holding the model
	 */
	public static Config savePermissionModelState(PermissionModel model, Config parent) {
		// Each node is created from the node it belongs under, and addChild attaches identity and
		// permission nodes once they are filled in.
		Config modelConfig = parent.createNew(MODEL);
		for (Identity identity : model.getIdentities()) {
			Config identityConfig = modelConfig.createNew(IDENTITY);
			identityConfig.set(ID, identity.getId());
			identityConfig.set(TYPE, identity.getType().name());
			identityConfig.set(NAME, identity.getDisplayName());
			for (Permission permission : model.getPermissions(identity)) {
				Config permissionConfig = identityConfig.createNew(PERMISSION);
				permissionConfig.set(TYPE, permission.getTypeId());
				permissionConfig.set(CATEGORY, permission.getCategory().name());
				permissionConfig.set(STATE, permission.getState().name());
				identityConfig.addChild(permissionConfig);
			}
			modelConfig.addChild(identityConfig);
		}
		return modelConfig;
	}

	/**
	 * @param resourceId the id of the resource the model belongs to
	 * @param config a "permissionModel" config, or null for an empty model
	 */
	public static PermissionModel createPermissionModel(String resourceId, Config config) {
		LocalPermissionModel model = new LocalPermissionModel(resourceId);
		if (config == null) {
			return model;
		}
		for (Config identityConfig : config.getChildrenCalled(IDENTITY)) {
			// A missing type attribute reads as USER and a missing name or id as an empty string;
			// a type that is neither USER nor GROUP makes valueOf throw IllegalArgumentException.
			Identity identity = new Identity(
					SecurityObjectMetaData.SecurityObjectType.valueOf(identityConfig.getString(TYPE, "USER")),
					identityConfig.getString(NAME, ""), identityConfig.getString(ID, ""));
			Set<Permission> permissions = new LinkedHashSet<Permission>();
			for (Config permissionConfig : identityConfig.getChildrenCalled(PERMISSION)) {
				// Category and state default to an empty string, which no constant matches, so a
				// permission node lacking either makes valueOf throw and the whole read fails.
				permissions.add(new Permission(permissionConfig.getString(TYPE, ""),
						PermissionCategory.valueOf(permissionConfig.getString(CATEGORY, "")),
						GrantState.valueOf(permissionConfig.getString(STATE, ""))));
			}
			// An identity node with no permission children gives an empty set, which the model
			// treats as removal, so that identity is not kept.
			model.setPermissions(identity, permissions);
		}
		return model;
	}
}
