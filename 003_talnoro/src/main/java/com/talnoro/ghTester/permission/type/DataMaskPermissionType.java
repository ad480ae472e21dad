/*
 * Describes the data-masking permission type with a fixed id, a single display label from the
 * message bundle and three grantable categories: create, delete and modify, but not view. All
 * values are static constants, so every instance reports the same data.
 */
package com.talnoro.ghTester.permission.type;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class DataMaskPermissionType implements PermissionType {

    public static final String ID = "com_talnoro_ghTester_permission_type_DataMaskingPermissionType_id";

    /**
     * EnumSet iterates in the enum's declaration order, not in the order given here.
     */
    private static final Set<PermissionCategory> CATEGORIES = EnumSet.of(PermissionCategory.CREATE, PermissionCategory.DELETE, PermissionCategory.MODIFY);
    private static final List<String> DISPLAY_ELEMENTS = Collections.singletonList(GHMessages.DataMaskPermissionType_dataMask);

    @Override
    public List<String> getDisplayElements() {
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
