/*
 * Describes the resource permission type: a fixed id, one display label from the message bundle,
 * and only the delete category. PermissionUtils.permittedToImport checks DELETE against this ID.
 * All values are static, so every instance is identical.
 */
package com.talnoro.ghTester.permission.type;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class ResourcePermissionType implements PermissionType {

	public static final String ID = "com_talnoro_ghTester_permission_type_ResourcePermissionType_id";

	private static final Set<PermissionCategory> CATEGORIES = EnumSet.of(PermissionCategory.DELETE);
	private static final List<String> DISPLAY_ELEMENTS = Collections.singletonList(GHMessages.ResourcePermissionType_resource);

	@Override
	public final List<String> getDisplayElements() {
		return DISPLAY_ELEMENTS;
	}

	@Override
	public Set<PermissionCategory> getCategories() {
		return CATEGORIES;
	}

	@Override
	public String getId() {
		return ID;
	}
}
