/*
 * Describes the environment permission type: a fixed id, one display label from the message
 * bundle, and the modify and create categories. PermissionUtils.permittedToImport checks both
 * categories against this ID. Every instance returns the same static values.
 */
package com.talnoro.ghTester.permission.type;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class EnvironmentPermissionType implements PermissionType {
    public static final String ID = "com_talnoro_ghTester_permission_type_EnvironmentPermissionType_id";

    /**
     * VIEW and DELETE are absent, so only modify and create can be granted for environments.
     */
    private static final Set<PermissionCategory> CATEGORIES = EnumSet.of(PermissionCategory.MODIFY, PermissionCategory.CREATE);
    private static final List<String> DISPLAY_ELEMENTS = Collections.singletonList(GHMessages.EnvironmentPermissionType_environment);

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
